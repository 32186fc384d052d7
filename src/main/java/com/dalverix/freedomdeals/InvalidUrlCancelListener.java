/*
 * Cancel listener for the invalid-URL dialog that DealActionClickListener shows for its in-app web
 * view action; it takes no action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class InvalidUrlCancelListener implements DialogInterface.OnCancelListener {
	final DealActionClickListener parent;
	
	InvalidUrlCancelListener(DealActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {}
}
