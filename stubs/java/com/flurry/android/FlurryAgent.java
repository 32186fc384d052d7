// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): no analytics server
// here, so every session and event the app reports is written to android.util.Log under the tag
// "FlurryAgent", where a run can see which events a screen sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	static final String TAG = "FlurryAgent";

	private static boolean logEnabled = true;
	private static String apiKey;
	private static int sessions;

	private FlurryAgent() {
	}

	/** Whether the agent's own start/end-of-session lines are logged. */
	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
		if (logEnabled)
			Log.i(TAG, "init " + key);
	}

	public static synchronized void onStartSession(Context context) {
		sessions++;
		if (logEnabled)
			Log.i(TAG, "startSession " + context.getClass().getSimpleName() + " (" + sessions + " open, key " + apiKey + ")");
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0)
			sessions--;
		if (logEnabled)
			Log.i(TAG, "endSession " + context.getClass().getSimpleName() + " (" + sessions + " open)");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + " " + params);
	}

	public static void onPageView() {
		Log.i(TAG, "pageView");
	}

	public static void setLocation(float latitude, float longitude) {
		Log.i(TAG, "location " + latitude + "," + longitude);
	}
}
