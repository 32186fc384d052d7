package com.dalverix.freedomdeals;

import android.os.AsyncTask;

/**
 * Asks for the program token while none exists and attempts remain, otherwise redeems the offer
 * and shows the coupon.
 */
public final class RedeemOfferTask extends AsyncTask {
	public int attempt;
	final AccessTabActivity tabActivity;

	public RedeemOfferTask(AccessTabActivity a,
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
					new RedeemAfterTokenTask(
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
