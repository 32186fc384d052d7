package com.dalverix.freedomdeals;

import android.os.AsyncTask;

/**
 * Runs once the program token has arrived: fetches the offer's redemption details again, with a
 * follow-up RedeemOfferTask given attempt -1.
 */
public final class RedeemAfterTokenTask extends AsyncTask {
	public int attempt;
	final AccessTabActivity tabActivity;

	public RedeemAfterTokenTask(AccessTabActivity a, int numberOfAttempt) {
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
		RedeemOfferTask postExecute = new RedeemOfferTask(tabActivity,
				-1);

		AccessActivity.instance.redeemOffer(tabActivity.offer, attempt, postExecute);
	}
}
