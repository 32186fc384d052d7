/*
 * Reads the redemption from the tapped button's tag and the amount from the dialog's text field.
 * It stops with error dialog 113 when the amount does not parse. While the app is suspended, the
 * save request is queued in BackgroundRequests instead of being sent. The progress indicator shows
 * only for a direct send, and both paths record the analytics event.
 */
package com.dalverix.freedomdeals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the saved amount for an offer, then logs it to analytics and closes the saved-amount
 * dialog.
 */
final class SavedAmountSaveClickListener implements View.OnClickListener {
	final SavedTabActivity savedActivity;

	SavedAmountSaveClickListener(SavedTabActivity a) {
		savedActivity = a;
	}
	public final void onClick(View arg0) {
		InputMethodManager imm = (InputMethodManager) savedActivity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(savedActivity.dialogEditText.getWindowToken(), 0);

		DataBag bag = new DataBag();
		// tappedButton must carry an OfferDetails tag. Its redemptionId goes into the request, and
		// its offer and location ids go into the analytics event.
		OfferDetails redemption = (OfferDetails) savedActivity.tappedButton.getTag();

		int redemptionId = redemption.redemptionId;
		float amount = 0;
		bag.put(Integer.valueOf(redemptionId), "redemptionid");
		// The amount is parsed before anything is sent. A bad entry such as "abc", or an empty
		// field, shows the error and returns before the dismiss, so the dialog stays open.
		try {
			amount = Float.parseFloat(savedActivity.dialogEditText.getText().toString());
			bag.put(Float.valueOf(amount),
					"savedValue");
		} catch (Exception ex) {
			CommonUtils
			.showErrorDialog(113, savedActivity.dialogEditText.getContext());
			return;
		}

		NetworkRequest request = NetworkRequest.create(savedActivity);
		if (AccessActivity.isSuspended()) {
			BackgroundRequests.getInstance()
			.enqueue(SavedTabActivity.ACCESSSERVICES_SAVEVALUEOFREDEMPTION, bag);
		} else {
			AccessActivity.showProgress(savedActivity, true);
			request.send(SavedTabActivity.ACCESSSERVICES_SAVEVALUEOFREDEMPTION,
					bag);
		}

		Analytics.getInstance();
		int offerId = redemption.offerId;
		int locationId = redemption.locationId;
		// This parses the same text that already parsed above, so it yields the same value as
		// amount.
		float savedAmount = Float.parseFloat(savedActivity.dialogEditText
				.getText().toString());
		{
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Offer_Id", offerId + "");
			paramsMap.put("Location_Id", locationId + "");
			paramsMap.put("Saved_Amount",
					savedAmount + "");
			FlurryAgent.logEvent("Saved_Offer", paramsMap);
		}

		savedActivity
		.dismissDialog(SavedTabActivity.SAVED_AMOUNT_DIALOG);
	}
}
