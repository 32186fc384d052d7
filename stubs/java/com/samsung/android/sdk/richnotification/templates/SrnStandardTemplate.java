// Stand-in for the Samsung rich-notification SDK's SrnStandardTemplate
// (com.samsung.android.sdk.richnotification.templates): the notification's main card.
package com.samsung.android.sdk.richnotification.templates;

public class SrnStandardTemplate {
	public final HeaderSizeType headerSize;
	public int backgroundColor;
	public String body;

	public SrnStandardTemplate(HeaderSizeType headerSize) {
		this.headerSize = headerSize;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public enum HeaderSizeType {
		MEDIUM
	}
}
