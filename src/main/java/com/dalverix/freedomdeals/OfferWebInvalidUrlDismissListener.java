/*
 * OK button of the invalid-URL dialog from OfferActionClickListener's in-app web view action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class OfferWebInvalidUrlDismissListener implements DialogInterface.OnClickListener {
	final OfferActionClickListener parent;
	
	OfferWebInvalidUrlDismissListener(OfferActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel() also runs OfferWebInvalidUrlCancelListener.
		dialog.cancel();
	}
}
