/*
 * Forwards each dismissal of the dialog it is attached to to the activity's scheduleHideKeyboard.
 */
package com.dalverix.freedomdeals.activities;

import android.content.DialogInterface;

final class SearchDismissListener implements DialogInterface.OnDismissListener {

	final SearchActivity activity;

	SearchDismissListener(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.scheduleHideKeyboard();
	}
}
