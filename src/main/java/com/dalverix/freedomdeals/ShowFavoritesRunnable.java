/*
 * Flags a pending reset and calls the favorites tab's setTab(6, true) when that tab exists. It
 * then switches the tab host to its first tab.
 */
package com.dalverix.freedomdeals;

final class ShowFavoritesRunnable implements Runnable {
	final ProfileTabActivity activity;

	ShowFavoritesRunnable(ProfileTabActivity a) {
		activity = a;
	}
	public final void run() {
		AccessActivity.instance.resetPending = true;
		if (FavoritesTabActivity.instance != null) {
			FavoritesTabActivity.instance.setTab(
					6, true);
		}
		AccessActivity.instance.getTabHost().setCurrentTab(0);
	}
}
