/*
 * OK button of the invalid-URL dialog from OfferActionClickListener's external-viewer action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class OfferViewInvalidUrlDismissListener implements DialogInterface.OnClickListener {
	final OfferActionClickListener parent;
	
	OfferViewInvalidUrlDismissListener(OfferActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancelling, rather than dismissing, also runs OfferViewInvalidUrlCancelListener.
		dialog.cancel();			    						    				
	}
}
