package com.dalverix.freedomdeals;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

/**
 * Deletes the message at the stored position when button 0 is pressed.
 */
final class MessageDeleteCallback implements DialogCallback {
	final MessagesTabActivity activity;
	final int position;

	MessageDeleteCallback(MessagesTabActivity a, int pos) {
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
