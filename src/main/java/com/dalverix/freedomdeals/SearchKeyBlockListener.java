/*
 * Dialog key listener that consumes the first press of the search key, so the dialog does not act
 * on it.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlockListener implements DialogInterface.OnKeyListener {
	final AccessActivity activity;
	
	SearchKeyBlockListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {		
		// A held key has a repeat count above 0, so repeats and other keys return false and pass
		// through.
		return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
	}
}
