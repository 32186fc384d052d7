/*
 * Hides the soft keyboard for the window that holds the activity's location field; as a TimerTask,
 * run executes on the Timer's thread, not the main thread.
 */
package com.dalverix.freedomdeals.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class HideKeyboardTask extends TimerTask {

	final SearchActivity activity;

	HideKeyboardTask(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
    public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.locationEdit.getWindowToken(), 0);
	}
}
