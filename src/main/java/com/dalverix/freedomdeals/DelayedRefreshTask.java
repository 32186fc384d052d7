/*
 * Waits about two seconds off the main thread, then asks the activity for a version check, unless
 * no AccessActivity instance exists by then.
 */
package com.dalverix.freedomdeals;

import android.os.AsyncTask;

final class DelayedRefreshTask extends AsyncTask {
	final AccessActivity activity;

	DelayedRefreshTask(AccessActivity a) {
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
		if (AccessActivity.instance != null) {
			activity.requestVersionCheck();
		}
	}
}
