/*
 * OK button of the invalid-URL dialog that DealActionClickListener shows for its external-viewer
 * action.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class ActionInvalidUrlDismissListener implements DialogInterface.OnClickListener {
	final DealActionClickListener parent;
	
	ActionInvalidUrlDismissListener(DealActionClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancelling, rather than dismissing, also runs ActionInvalidUrlCancelListener.
		dialog.cancel();			    						    				
	}
}
