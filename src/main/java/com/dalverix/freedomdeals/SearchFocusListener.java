/*
 * When the search field gains focus, sets the dialog's window to keep the soft keyboard always
 * visible. Losing focus changes nothing.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

final class SearchFocusListener implements View.OnFocusChangeListener {
	final Dialog dialog;
	final FindTabActivity activity;

	SearchFocusListener(FindTabActivity a, Dialog d) {
		activity = a;
		dialog = d;
	}

	public final void onFocusChange(View arg0, boolean arg1) {
		if (arg1) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
