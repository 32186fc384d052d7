/*
 * Cancel listener for the invalid-URL dialog that DealActionClickListener shows for its
 * external-viewer action; cancelling does nothing more.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class ActionInvalidUrlCancelListener implements DialogInterface.OnCancelListener {
	final DealActionClickListener parent;
	
	ActionInvalidUrlCancelListener(DealActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {}
}
