package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes only the first press of key code 84, letting repeats through.
 */
final class MenuKeyListener implements DialogInterface.OnKeyListener {
	final AccessActivity activity;

	MenuKeyListener(AccessActivity a) {
		activity = a;
	}

	public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		return ((keyCode == 84) && (event.getRepeatCount() == 0));
	}
}
