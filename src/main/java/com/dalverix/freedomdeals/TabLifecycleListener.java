package com.dalverix.freedomdeals;

/**
 * Called when a tab is shown or hidden.
 */
public abstract interface TabLifecycleListener {
	public abstract void onTabShown();

	public abstract void onTabHidden();
}
