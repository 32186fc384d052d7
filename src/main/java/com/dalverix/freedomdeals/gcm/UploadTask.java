package com.dalverix.freedomdeals.gcm;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalverix.freedomdeals.AccessActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

final class UploadTask extends AsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		return uploadInBackground();
	}

	private String uploadInBackground() {
		// This loops until the id is cleared or 3 failures occur. Each failure also posts a
		// delayed task, which can overlap with the loop.
		while (!GcmRegistrar.registrationId.isEmpty()
				&& GcmRegistrar.uploadAttempts < 3) {
			try {
				if (GcmRegistrar.gcmClient == null) {
					GcmRegistrar.gcmClient = GoogleCloudMessaging.getInstance(GcmRegistrar.activity);
				}
				GcmRegistrar.gcmClient.unregister();
				GcmRegistrar.registrationId = "";
				SharedPreferences.Editor ed = GcmRegistrar.getPreferences().edit();
				ed.putString("PROPERTY_GCM_REGISTRATION_ID",
						GcmRegistrar.registrationId);
				ed.putInt("PROPERTY_GCM_APP_VERSION",
						GcmRegistrar.getAppVersion(GcmRegistrar.activity));
				ed.commit();
				((AccessActivity) GcmRegistrar.activity).registerPush(false);
			} catch (Exception e) {
				GcmRegistrar.uploadAttempts++;
				// we will try again
				if (GcmRegistrar.registerAttempts <= 3) {
					GcmRegistrar.handler.postDelayed(new UploadRetry(this),
							60000
									* GcmRegistrar.registerAttempts
									* GcmRegistrar.registerAttempts);
				}
			}
		}
		return null;
	}
}
