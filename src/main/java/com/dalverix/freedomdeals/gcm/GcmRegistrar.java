/*
 * Keeps push registration state in static fields shared by the register and unregister tasks.
 * initialize reads the sender id from the gcm.properties asset and loads any cached registration
 * id from private preferences. It drops that id when its stored app version differs from the
 * current one, and creates the messaging client only when Play services are available. register
 * and unregister start a background task only when the cached id is empty or non-empty,
 * respectively. Each also sets the other side's attempt counter to 3, so that side's pending
 * retries stop.
 */
package com.dalverix.freedomdeals.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.util.Properties;

/**
 * Static holder for push registration state shared by the register and unregister tasks. initialize
 * must run first, because other methods use activity and handler.
 */
public class GcmRegistrar {
	static GoogleCloudMessaging gcmClient;
	/**
	 * An empty string means not registered, and register, unregister and the unregister loop all
	 * test isEmpty, so this must never be null.
	 */
	static String registrationId = "";
	public static String senderId;
	static Activity activity;
	/**
	 * Failed attempts so far for each side; a value of 3 stops further tasks on that side.
	 */
	static int registerAttempts;
	static int unregisterAttempts;
	static Handler handler;
	private static Properties gcmProperties;

	public static void initialize(Activity act) {
		activity = act;
		try {
			AssetManager am = activity.getAssets();
			InputStream inputStream = am.open("gcm.properties");
			gcmProperties = new Properties();
			gcmProperties.load(inputStream);
			inputStream.close();

			senderId = gcmProperties.getProperty("gcmSenderId");
			// The Handler binds to the looper of the thread calling initialize, so delayed retries
			// run there.
			handler = new Handler();
			SharedPreferences prefs = getPreferences();
			registrationId = prefs.getString("PROPERTY_GCM_REGISTRATION_ID", "");

			if (!registrationId.isEmpty()) {
				int registeredVersion = prefs.getInt("PROPERTY_GCM_APP_VERSION", 0);
				// Example: an id stored under version 5 while the app is now version 6 is
				// discarded, so register asks for a new one.
				if (registeredVersion != getAppVersion(activity)) {
					registrationId = "";
				}
			}

			boolean canRegisterGCM = checkPlayServices();
			if (canRegisterGCM) {
				// When Play services are missing the client stays null; both tasks create it
				// lazily before use.
				gcmClient = GoogleCloudMessaging.getInstance(activity);
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, is only logged, and fields assigned before
			// the failure keep their values.
			Log.e("GCM", e.toString());
		}
	}

	static SharedPreferences getPreferences() {
		return activity.getSharedPreferences(GcmRegistrar.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}

		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			// The error dialog is shown only for errors the user can resolve; either way
			// registration is reported as impossible.
			GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
		}
		
		return false;
	}
	
	public static String getRegistrationId() {
		return registrationId;
	}

	public static void register() {
		// This only starts when no id is cached. Setting unregisterAttempts to 3 keeps the unregister
		// loop from running.
		if (registrationId.isEmpty()) {
			registerAttempts = 0;
			unregisterAttempts = 3;
			startRegisterTask();
		}
	}

	static void startRegisterTask() {
		// Once unregister has set the count to 3, a pending RegisterRetry reaches this check and
		// starts nothing.
		if (registerAttempts < 3) {
			new RegisterTask().execute(null, null, null);
		}
	}

	public static void unregister() {
		if (!registrationId.isEmpty()) {
			unregisterAttempts = 0;
			registerAttempts = 3; // kill this and prevent registration retry
			startUnregisterTask();
		}
	}

	public static void startUnregisterTask() {
		// No attempt check here; UnregisterTask's loop condition stops it once three failures are
		// counted.
		new UnregisterTask().execute(null, null, null);
	}

	static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			// Any lookup failure yields 0, which equals the default used when no version is
			// stored.
			return 0;
		}
	}
}
