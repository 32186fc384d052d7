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
 * Sends the saved amount for an offer, then logs it to analytics and closes dialog 7.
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

		DataBag dB = new DataBag();
		OfferDetails odetails = (OfferDetails) savedActivity.tappedButton.getTag();

		// The redemption id is carried in the redemptionId field.
		int assignedId = odetails.redemptionId; // redemptionId
		float amount = 0;
		dB.put(Integer.valueOf(assignedId), "redemptionid");
		try {
			amount = Float.parseFloat(savedActivity.dialogEditText.getText().toString());
			dB.put(Float.valueOf(amount),
					"savedValue");
		} catch (Exception ex) {
			CommonUtils
			.showErrorDialog(113, savedActivity.dialogEditText.getContext());
			return;
		}

		NetworkRequest d1 = NetworkRequest.create(savedActivity);
		// While suspended, the request is queued in the background instead of sent now.
		if (AccessActivity.isSuspended()) {
			BackgroundRequests.getInstance()
			.enqueue(11, dB);
		} else {
			AccessActivity.showProgress(savedActivity, true);
			d1.send(11,
					dB);
		}

		Analytics.getInstance();
		// Per the keys below, offerId carries the offer id and locationId the location id.
		int nLocationId = odetails.offerId;
		int nAssignedId = odetails.locationId;
		// Parsing again is safe here, since the same text already parsed above.
		float nAmount = Float.parseFloat(savedActivity.dialogEditText
				.getText().toString());
		{
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Offer_Id", nLocationId + "");
			paramsMap.put("Location_Id", nAssignedId + "");
			paramsMap.put("Saved_Amount",
					nAmount + "");
			FlurryAgent.logEvent("Saved_Offer", paramsMap);
		}

		savedActivity
		.dismissDialog(7);
	}
}
