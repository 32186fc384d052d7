// Stand-in for the Samsung rich-notification SDK's entry class Srn
// (com.samsung.android.sdk.richnotification): the simulated watch supports rich notifications, so
// there is nothing to set up.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

public class Srn {
	public void initialize(Context context) {
	}
}
