/*
 * Receives ConfirmDialog presses as an index: negative 0, neutral 1, positive last.
 */
package com.dalverix.freedomdeals.ui.callbacks;

import com.dalverix.freedomdeals.ui.ConfirmDialog;

public interface DialogCallback {
	public void onDialogButton(ConfirmDialog dialog, int whichAction);
}
