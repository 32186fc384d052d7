package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes only the first press of the search key, letting repeats through.
 */
final class SearchKeyMessageListener implements DialogInterface.OnKeyListener {
	final AccessActivity activity;

	SearchKeyMessageListener(AccessActivity a) {
		activity = a;
	}

	public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
	}
}
