/*
 * Background task that asks the messaging client for a registration id for the shared sender id.
 * It stores the id in the shared static field and calls registerPush(false) on the activity. A
 * failure counts an attempt and posts a delayed retry.
 */
package com.dalverix.freedomdeals.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.dalverix.freedomdeals.AccessActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

final class RegisterTask extends AsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		return registerInBackground();
	}

	private String registerInBackground() {
		try {
			if (GcmRegistrar.gcmClient == null) {
				GcmRegistrar.gcmClient = GoogleCloudMessaging.getInstance(GcmRegistrar.activity);
			}
			GcmRegistrar.registrationId = GcmRegistrar.gcmClient.register(GcmRegistrar.senderId);
			Log.i("GCM", "regID=" + GcmRegistrar.registrationId);
			((AccessActivity) GcmRegistrar.activity).registerPush(false);
		} catch (Exception e) {
			GcmRegistrar.registerAttempts++;
			// we will try again
			if (GcmRegistrar.registerAttempts <= 3) {
				// The delay is 60000 ms times the attempt count squared: 1, 4 and 9 minutes. The
				// retry after the third failure finds the count at 3 and starts nothing.
				GcmRegistrar.handler.postDelayed(new RegisterRetry(this),
						60000
								* GcmRegistrar.registerAttempts
								* GcmRegistrar.registerAttempts);
			}
		}
		return null;
	}
}
