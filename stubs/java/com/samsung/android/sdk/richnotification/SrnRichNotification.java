// Stand-in for the Samsung rich-notification SDK's SrnRichNotification
// (com.samsung.android.sdk.richnotification): what a notification shows, in plain fields.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.ArrayList;
import java.util.List;

public class SrnRichNotification {
	public SrnImageAsset icon;
	public String title;
	public SrnStandardTemplate primaryTemplate;
	public final List<SrnAction> actions = new ArrayList<SrnAction>();

	public SrnRichNotification(Context context) {
	}

	public void setIcon(SrnImageAsset icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrimaryTemplate(SrnStandardTemplate template) {
		this.primaryTemplate = template;
	}

	public void addAction(SrnAction action) {
		actions.add(action);
	}
}
