/*
 * Cancel button of the search dialog. It clears the search text, hides the soft keyboard and
 * clears the activity's dialogPending flag. It then cancels the dialog without searching.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchCancelClickListener implements View.OnClickListener {
	final FindTabActivity activity;
	final EditText editText;
	final Dialog dialog;

	SearchCancelClickListener(FindTabActivity a, EditText editText, Dialog d) {
		activity = a;
		this.editText = editText;
		dialog = d;
	}

	public final void onClick(View v) {
		editText.setText("");
		InputMethodManager imm = (InputMethodManager) activity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		activity.dialogPending = false;
		// Unlike dismiss, which the confirm button uses, cancel also fires the dialog's cancel
		// listener if one is set.
		dialog.cancel();
	}
}
