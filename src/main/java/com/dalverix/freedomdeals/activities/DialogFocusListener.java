/*
 * Forces the soft keyboard to stay visible in the given dialog's window whenever the watched view
 * gains focus; losing focus changes nothing.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

final class DialogFocusListener implements View.OnFocusChangeListener {
	DialogFocusListener(final AccessMapActivity map, final Dialog d) {
		super();
		mapActivity = map;
		dialog = d;
	}

	final AccessMapActivity mapActivity;
	final Dialog dialog;
	
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
