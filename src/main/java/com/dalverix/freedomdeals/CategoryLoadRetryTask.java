package com.dalverix.freedomdeals;

import android.os.AsyncTask;

/**
 * Redeems the selected offer, passing a follow-up task with attempt -1.
 */
public final class CategoryLoadRetryTask extends AsyncTask {
	public int attempt;
	final AccessTabActivity tabActivity;

	public CategoryLoadRetryTask(AccessTabActivity a, int numberOfAttempt) {
		super();
		tabActivity = a;
		attempt = numberOfAttempt;
	}

	protected final Object doInBackground(Object[] arg0) {
		return null;
	}

	@Override
	public final void onPostExecute(Object result) {
		// With -1 the follow-up's onPostExecute matches neither branch.
		CategoryLoadTask postExecute = new CategoryLoadTask(tabActivity,
				-1);

		AccessActivity.instance.redeemOffer(tabActivity.offer, attempt, postExecute);
	}
}
