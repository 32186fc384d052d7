// Stand-in for the Flurry agent under the short (obfuscated) name the app calls it by; each call
// hands on to FlurryAgent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class a_2 {
	private a_2() {
	}

	/** onStartSession */
	public static void a(Context context) {
		FlurryAgent.onStartSession(context);
	}

	/** onEndSession */
	public static void b(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/** logEvent */
	public static void a(String event) {
		FlurryAgent.logEvent(event);
	}

	/** logEvent with parameters */
	public static void a(String event, Map<String, String> params) {
		FlurryAgent.logEvent(event, params);
	}

	/** onPageView */
	public static void a() {
		FlurryAgent.onPageView();
	}

	/** setLocation */
	public static void a(float latitude, float longitude) {
		FlurryAgent.setLocation(latitude, longitude);
	}
}
