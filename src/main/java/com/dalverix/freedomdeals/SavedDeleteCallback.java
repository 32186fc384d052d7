/*
 * Confirmation callback for deleting a saved redemption. Button 0 deletes the redemption at the
 * list position captured at construction; other buttons do nothing.
 */
package com.dalverix.freedomdeals;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class SavedDeleteCallback implements DialogCallback {
	final SavedTabActivity savedActivity;

	final int position;

	SavedDeleteCallback(SavedTabActivity a, int pos) {
		savedActivity = a;
		position = pos;
	}
	public final void onDialogButton(ConfirmDialog dialog, int key) {
		if (key == 0) {
			savedActivity.deleteRedemption(position);
		}
	}
}
