/*
 * Scrolls the tab's categories list back to its first row by selecting position 0.
 */
package com.dalverix.freedomdeals;

import android.widget.ListView;

final class ResetListSelectionRunnable implements Runnable {
	final AccessTabActivity activity;

	ResetListSelectionRunnable(AccessTabActivity a) {
		activity = a;
	}
	public final void run() {
		ListView catList = (ListView) activity
		.findViewById(R.id.list_categories);
		catList.setSelection(0);
	}
}
