package com.dalverix.freedomdeals;

import android.os.AsyncTask;

/**
 * Reloads the group pack, then refreshes the profile and resets the lists.
 */
final class ProfileRefreshTask extends AsyncTask {
	final ProfileTabActivity profileActivity;

	ProfileRefreshTask(ProfileTabActivity a) {
		profileActivity = a;
	}
	protected final Object doInBackground(Object... arg0) {
		AccessActivity.instance.groupPack.reload();
		return AccessActivity.instance.groupPack.loadResult;
	}
	@Override
	protected final void onPostExecute(Object result) {
		profileActivity.updateProfileView();
		AccessActivity.showProgress(profileActivity, false);
		AccessActivity.instance.resetLists();
		// The tab switch is queued to the UI thread after the lists are reset.
		profileActivity.runOnUiThread(new ProfileTabSwitchRunnable(this));
	}
}
