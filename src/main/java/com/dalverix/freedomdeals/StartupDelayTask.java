/*
 * Waits about two seconds on a background thread, then opens registration on the main thread. An
 * interrupted sleep just ends the wait early.
 */
package com.dalverix.freedomdeals;

import android.os.AsyncTask;

final class StartupDelayTask extends AsyncTask {
	final AccessActivity activity;

	StartupDelayTask(AccessActivity a) {
		activity = a;
	}
	protected final Object doInBackground(Object... args) {
		try {
			Thread.sleep(2000);
		} catch (Exception error) {
		}
		return null;
	}
	protected final void onPostExecute(Object result) {
		activity.openRegistration();
	}
}
