/*
 * Cancel listener for the invalid-URL dialog that OfferActionClickListener shows for its
 * external-viewer action; it takes no action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class OfferViewInvalidUrlCancelListener implements DialogInterface.OnCancelListener {
	final OfferActionClickListener parent;
	
	OfferViewInvalidUrlCancelListener(OfferActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {}
}
