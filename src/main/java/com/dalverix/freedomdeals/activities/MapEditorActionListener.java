/*
 * Runs the map's text search when the keyboard's search action fires on an edit field, returning
 * true to consume that action and false for any other so default handling proceeds.
 */
package com.dalverix.freedomdeals.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class MapEditorActionListener implements TextView.OnEditorActionListener {
	MapEditorActionListener(final AccessMapActivity map) {
		super();
		mapActivity = map;
	}

	final AccessMapActivity mapActivity;
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean rv = false;
    	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    		mapActivity.searchFromText((EditText) v);
    		rv = true;
    	}
    	
    	return rv;
	}

}
