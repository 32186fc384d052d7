/*
 * Dialog key listener that returns true for the first search key press, marking that event as
 * handled.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyConsumeListener implements DialogInterface.OnKeyListener {
	final AccessActivity activity;
	
	SearchKeyConsumeListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {		
		// Repeated search key events and every other key return false, so the dialog processes
		// them as usual.
		return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
	}
}
