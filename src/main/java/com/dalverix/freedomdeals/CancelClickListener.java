/*
 * Dialog button that closes its dialog by cancelling it, so any cancel listener set on that dialog
 * runs too.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	
	CancelClickListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
