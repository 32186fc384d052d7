/*
 * Reloads the group pack in the background. Back on the main thread, it refills the profile
 * fields, hides the progress indicator, resets the lists and switches to the first tab through
 * ProfileTabSwitchRunnable.
 */
package com.dalverix.freedomdeals;

import android.os.AsyncTask;

final class ProfileRefreshTask extends AsyncTask {
	final ProfileTabActivity profileActivity;

	ProfileRefreshTask(ProfileTabActivity a) {
		profileActivity = a;
	}
	protected final Object doInBackground(Object... arg0) {
		AccessActivity.instance.groupPack.load();
		return AccessActivity.instance.groupPack.loaded;
	}
	@Override
	protected final void onPostExecute(Object result) {
		profileActivity.populateFields();
		AccessActivity.showProgress(profileActivity, false);
		AccessActivity.instance.resetLists();
		profileActivity.runOnUiThread(new ProfileTabSwitchRunnable(this));
	}
}
