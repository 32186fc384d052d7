/*
 * Plain holder for one offer category and its counts. The constructor sets every field to its
 * type's default: null, 0 or false.
 */
package com.dalverix.freedomdeals.objects;

public final class OfferData {

	public String categoryId;
	public String categoryName;
	public String logoPath;

	public int merchantCount;
	public int brandCount;
	public String tag;
	public boolean enabled;
	public String showcaseId;

	public OfferData() {
		this.categoryId = null;
		this.categoryName = null;
		this.logoPath = null;
		this.merchantCount = 0;
		this.brandCount = 0;
		this.tag = null;
		this.enabled = false;
		this.showcaseId = null;
	}
}
