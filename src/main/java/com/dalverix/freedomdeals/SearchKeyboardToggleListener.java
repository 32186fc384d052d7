/*
 * On each search key press, toggles the activity's dialogPending flag while the dialog has its
 * search field. If the flag was set, the keyboard is hidden and the flag is cleared; otherwise the
 * flag is set. It always returns false, so the key event is never consumed here.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchKeyboardToggleListener implements DialogInterface.OnKeyListener {
	final Dialog dialog;
	final FindTabActivity activity;

	SearchKeyboardToggleListener(FindTabActivity a, Dialog d) {
		activity = a;
		dialog = d;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			EditText et = (EditText) this.dialog
			.findViewById(R.id.search_edit);
			if (et != null) {
				if (activity.dialogPending) {
					InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					activity.dialogPending = false;
				} else {
					activity.dialogPending = true;
				}
			}
		}
		return false;
	}
}
