package com.dalverix.freedomdeals;

/**
 * One anchor of an offer's HTML: its full markup, its URL and its link text.
 */
public final class HtmlLink {
	final AccessTabActivity tabActivity;
	String anchorHtml;
	String url;
	String text;

	public HtmlLink(AccessTabActivity a) {
		super();
		tabActivity = a;
	}
}
