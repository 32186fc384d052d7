// Stand-in for the Samsung rich-notification SDK's SrnHostAction
// (com.samsung.android.sdk.richnotification.actions): a labelled action handled on the phone.
package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnHostAction extends SrnAction {
	public final String label;
	public SrnImageAsset icon;
	public SrnAction.CallbackIntent callbackIntent;

	public SrnHostAction(String label) {
		this.label = label;
	}

	public void setIcon(SrnImageAsset icon) {
		this.icon = icon;
	}

	public void setCallbackIntent(SrnAction.CallbackIntent callbackIntent) {
		this.callbackIntent = callbackIntent;
	}
}
