/*
 * Background task that unregisters from the messaging client and clears the shared registration
 * id. It writes the empty id and the current app version to preferences, then calls
 * registerPush(false) on the activity. It shares the attempt counter and handler with
 * GcmRegistrar.
 */
package com.dalverix.freedomdeals.gcm;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalverix.freedomdeals.AccessActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

final class UnregisterTask extends AsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		return unregisterInBackground();
	}

	private String unregisterInBackground() {
		// This runs until the id is cleared or an attempt fails; a failure posts a delayed retry
		// task, until 3 failures occur.
		while (!GcmRegistrar.registrationId.isEmpty()
				&& GcmRegistrar.unregisterAttempts < 3) {
			try {
				if (GcmRegistrar.gcmClient == null) {
					GcmRegistrar.gcmClient = GoogleCloudMessaging.getInstance(GcmRegistrar.activity);
				}
				GcmRegistrar.gcmClient.unregister();
				GcmRegistrar.registrationId = "";
				// Saving the empty id means the next initialize finds no cached id, and register
				// will request a new one.
				SharedPreferences.Editor ed = GcmRegistrar.getPreferences().edit();
				ed.putString("PROPERTY_GCM_REGISTRATION_ID",
						GcmRegistrar.registrationId);
				ed.putInt("PROPERTY_GCM_APP_VERSION",
						GcmRegistrar.getAppVersion(GcmRegistrar.activity));
				// commit writes synchronously, which is acceptable on this background thread.
				ed.commit();
				((AccessActivity) GcmRegistrar.activity).registerPush(false);
			} catch (Exception e) {
				GcmRegistrar.unregisterAttempts++;
				// we will try again
				if (GcmRegistrar.unregisterAttempts <= 3) {
					// Delays are 1, 4 and 9 minutes. After the third failure the posted task's
					// loop condition fails at once.
					GcmRegistrar.handler.postDelayed(new UnregisterRetry(this),
							60000
									* GcmRegistrar.unregisterAttempts
									* GcmRegistrar.unregisterAttempts);
				}
				// Each task makes one attempt on failure; further attempts come only from the
				// posted retry.
				break;
			}
		}
		return null;
	}
}
