/*
 * When the keyboard's search action is pressed, starts a search with the field's text and reports
 * the action as handled. Any other action returns false, so default handling goes on.
 */
package com.dalverix.freedomdeals;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
	final FindTabActivity activity;

	SearchEditorActionListener(FindTabActivity a) {
		activity = a;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retv = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			activity.startSearch(v.getText().toString());
			retv = true;
		}
		return retv;
	}
}
