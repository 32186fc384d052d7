/*
 * Cancel listener for the invalid-URL dialog that OfferActionClickListener shows for its in-app
 * web view action; it takes no action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class OfferWebInvalidUrlCancelListener implements DialogInterface.OnCancelListener {
	final OfferActionClickListener parent;
	
	OfferWebInvalidUrlCancelListener(OfferActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {}
}
