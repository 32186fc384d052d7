/*
 * Confirm button of the search dialog. It starts a search with the entered text, then clears the
 * field, hides the keyboard, resets dialogPending and dismisses the dialog.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchConfirmClickListener implements View.OnClickListener {
	final FindTabActivity activity;
	final EditText editText;
	final Dialog dialog;

	SearchConfirmClickListener(FindTabActivity a, EditText editText, Dialog d) {
		activity = a;
		this.editText = editText;
		dialog = d;
	}

	public final void onClick(View v) {
		// The text must be read here, before the next line clears the field; in the other order
		// the search would be empty.
		activity.startSearch(editText.getText().toString());
		editText.setText("");
		InputMethodManager imm = (InputMethodManager) activity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		activity.dialogPending = false;
		dialog.dismiss();
	}
}
