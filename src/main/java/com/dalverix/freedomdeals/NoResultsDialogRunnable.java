/*
 * Shows an untitled, OK-only dialog saying no results were found. The dialog is attached to
 * AccessActivity.instance rather than to the find tab.
 */
package com.dalverix.freedomdeals;

import com.dalverix.freedomdeals.ui.ConfirmDialog;

final class NoResultsDialogRunnable implements Runnable {
	final FindTabActivity activity;

	NoResultsDialogRunnable(FindTabActivity a) {
		activity = a;
	}

	public final void run() {
		ConfirmDialog dialog = ConfirmDialog.create(
				AccessActivity.instance, null,
				activity.getString(R.string.no_results_found), null, "OK");
		dialog.show();
	}
}
