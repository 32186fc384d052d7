package com.dalverix.freedomdeals;

/**
 * Holds a key, value and label for a tab.
 */
public final class TabInfo {
	final AccessTabActivity tabActivity;
	String anchorHtml;
	String url;
	String text;

	public TabInfo(AccessTabActivity a) {
		super();
		tabActivity = a;
	}
}
