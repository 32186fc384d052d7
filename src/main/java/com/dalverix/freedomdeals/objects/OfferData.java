package com.dalverix.freedomdeals.objects;

public final class OfferData {

	public String label;
	public String imageUrl;
	public String text;

	public int count;
	public int index;
	public String tag;
	public boolean enabled;
	public String detail;

	/**
	 * Every field starts as null, zero or false until the caller fills it.
	 */
	public OfferData() {
		this.label = null;
		this.imageUrl = null;
		this.text = null;
		this.count = 0;
		this.index = 0;
		this.tag = null;
		this.enabled = false;
		this.detail = null;
	}
}
