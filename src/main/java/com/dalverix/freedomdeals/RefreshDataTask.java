/*
 * Reloads the group pack in the background. Afterwards it finishes the child activity started with
 * request code 0 and shows the repeating message. It also clears the pending reset once a location
 * is known.
 */
package com.dalverix.freedomdeals;

import android.os.AsyncTask;

import com.dalverix.freedomdeals.utils.CommonUtils;

final class RefreshDataTask extends AsyncTask {
	final AccessActivity activity;

	RefreshDataTask(AccessActivity a) {
		activity = a;
	}
	protected final Object doInBackground(Object... arg0) {
		activity.groupPack.load();
		return activity.groupPack.loaded;
	}
	@Override
	protected final void onPostExecute(Object result) {
		activity.finishActivity(0);
		CommonUtils
		.showRepeatingMessage(activity);
		if (activity.lastLocation != null) {
			AccessActivity.instance.resetPending = false;
		}
	}
}
