// Stand-in for the Samsung rich-notification SDK's SrnAction
// (com.samsung.android.sdk.richnotification): an action offered on the watch; its CallbackIntent
// holds what the phone starts when the action is chosen.
package com.samsung.android.sdk.richnotification;

import android.content.Intent;

public abstract class SrnAction {

	public static class CallbackIntent {
		/** The activity intent the phone starts when the action is chosen on the watch. */
		public final Intent intent;

		private CallbackIntent(Intent intent) {
			this.intent = intent;
		}

		public static CallbackIntent getActivityCallback(Intent intent) {
			return new CallbackIntent(intent);
		}
	}
}
