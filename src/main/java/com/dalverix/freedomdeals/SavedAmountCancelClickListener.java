package com.dalverix.freedomdeals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard and closes the saved-amount dialog without saving.
 */
final class SavedAmountCancelClickListener implements View.OnClickListener {
	final SavedTabActivity savedActivity;

	SavedAmountCancelClickListener(SavedTabActivity a) {
		savedActivity = a;
	}
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) savedActivity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(savedActivity.dialogEditText.getWindowToken(), 0);
		// The same dialog the save listener dismisses.
		savedActivity.dismissDialog(SavedTabActivity.SAVED_AMOUNT_DIALOG);
	}
}
