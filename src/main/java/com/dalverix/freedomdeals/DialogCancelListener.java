/*
 * Cancel listener for an AccessActivity dialog; its empty onCancel leaves the activity's state
 * unchanged.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final AccessActivity activity;
	
	DialogCancelListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		
	}
}
