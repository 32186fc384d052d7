/*
 * Flags a pending reset and switches the main tab host to its first tab. If the favorites tab
 * exists, it then calls that tab's setTab(6, true).
 */
package com.dalverix.freedomdeals;

final class ProfileTabSwitchRunnable implements Runnable {
	final ProfileRefreshTask task;

	ProfileTabSwitchRunnable(ProfileRefreshTask a) {
		task = a;
	}
	public final void run() {
		AccessActivity.instance.resetPending = true;
		AccessActivity.instance.getTabHost().setCurrentTab(0);
		if (FavoritesTabActivity.instance != null) {
			FavoritesTabActivity.instance.setTab(
					6, true);
		}
	}
}
