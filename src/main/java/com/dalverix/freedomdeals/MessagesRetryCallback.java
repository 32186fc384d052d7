package com.dalverix.freedomdeals;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

/**
 * Resends the message at the stored position when button 0 is pressed.
 */
final class MessagesRetryCallback implements DialogCallback {
	final MessagesTabActivity activity;
	final int position;

	MessagesRetryCallback(MessagesTabActivity a, int pos) {
		activity = a;
		position = pos;
	}
	public final void onDialogButton(ConfirmDialog dialog, int key) {
		// Any other button does nothing.
		if (key == 0) {
			activity.deleteMessage(position);
		}
	}
}
