/*
 * Dialog key listener that stops the dialog from reacting to an initial search key press.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener {
	final AccessActivity activity;
	
	SearchKeyIgnoreListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {		
		// True only for the search key with repeat count 0; held repeats and other keys are not
		// consumed.
		return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
	}
}
