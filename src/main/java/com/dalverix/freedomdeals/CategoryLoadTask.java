package com.dalverix.freedomdeals;

import android.os.AsyncTask;

/**
 * Retries the program request while no token exists and attempts remain, otherwise updates the
 * view.
 */
public final class CategoryLoadTask extends AsyncTask {
	public int attempt;
	final AccessTabActivity tabActivity;

	public CategoryLoadTask(AccessTabActivity a,
			int numberOfAttempt) {
		super();
		tabActivity = a;
		this.attempt = numberOfAttempt;
	}
	protected final Object doInBackground(Object[] arg0) {
		return null;
	}
	@Override
	public final void onPostExecute(Object result) {
		// A negative attempt count takes neither branch, so nothing happens.
		if (AccessActivity.instance.oauthToken == null
				&& attempt > 0) {
			// repeat the failed request for the remaining number of attempts
			AccessActivity.instance.requestProgram(
					AccessActivity.instance.member.memberIdentifier,
					new CategoryLoadRetryTask(
							tabActivity, attempt));
		} else if (AccessActivity.instance.oauthToken != null
				|| attempt == 0) {
			// The result of this call is not used.
			AccessActivity.instance
			.getLocalActivityManager()
			.getCurrentActivity();

			tabActivity.redeemOffer();
			tabActivity.setTab(4, true);
		}
	}
}
