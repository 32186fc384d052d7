/*
 * OK button of the invalid-URL dialog from DealActionClickListener's in-app web view action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class InvalidUrlDismissListener implements DialogInterface.OnClickListener {
	final DealActionClickListener parent;
	
	InvalidUrlDismissListener(DealActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel() also runs InvalidUrlCancelListener.
		dialog.cancel();
	}
}
