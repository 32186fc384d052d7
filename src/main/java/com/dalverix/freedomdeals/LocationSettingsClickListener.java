/*
 * Dialog button that opens the system location source settings and first resets the activity's
 * disabled-provider flags and FindTabActivity's pending request.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	
	LocationSettingsClickListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// LocationTimeoutRunnable sets both flags to true; they are reset here before the settings
		// screen opens.
		activity.networkDisabled = false;
		activity.gpsDisabled = false;
		
		try {
			Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			activity.startActivityForResult(viewIntent, 3);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		
		if (FindTabActivity.instance != null)
			FindTabActivity.instance.pendingLocationRequest = false;
	}
}
