/*
 * When the locating dialog is cancelled, stops location updates on AccessActivity.instance if one
 * exists, then clears the activity's locating flag.
 */
package com.dalverix.freedomdeals.activities;

import android.content.DialogInterface;

import com.dalverix.freedomdeals.AccessActivity;

final class SearchCancelListener implements DialogInterface.OnCancelListener {

	final SearchActivity activity;

	SearchCancelListener(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	public void onCancel(final DialogInterface dialog) {
		if (AccessActivity.instance != null) {
			AccessActivity.instance.stopLocationUpdates();
		}

		activity.locating = false;
	}

}
