/*
 * Dialog button that redeems the pending offer when the current tab is an AccessTabActivity, or
 * shows a missing-merchant dialog when offerMissing is set. Impressions use
 * activity.pendingMessage, while the offer, redemption code and task come from the tab activity.
 */
package com.dalverix.freedomdeals;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalverix.freedomdeals.ui.ConfirmDialog;

final class OfferRedeemClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	final int offerIndex;
	
	OfferRedeemClickListener(AccessActivity activity, int offerIndex) {
		this.activity = activity;
		this.offerIndex = offerIndex;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// offerMissing chooses between redeeming and the missing-merchant dialog; no impression is
		// sent in the missing case.
		if (!activity.offerMissing) {
			activity.sendImpression("CLICKED_THROUGH", activity.pendingMessage.offerId, activity.pendingMessage.locationId, activity.pendingMessage.messageId);
		
			// The current tab is read through AccessActivity.instance, not the stored activity.
			Activity tabActivity = AccessActivity.instance.getLocalActivityManager().getCurrentActivity();
			if (tabActivity instanceof AccessTabActivity) {
				// REDEEM_OFFER is sent only when the tab check passes, whereas CLICKED_THROUGH has
				// already been sent.
				activity.sendImpression("REDEEM_OFFER", activity.pendingMessage.offerId, activity.pendingMessage.locationId, activity.pendingMessage.messageId);
				// The redemption code is stored before redeemOffer runs with the tab's offer,
				// offerIndex and the task the tab built.
				AccessActivity.instance.setRedemptionId(((AccessTabActivity)tabActivity).offer.redemptionCode);
				RedeemOfferTask task = ((AccessTabActivity)tabActivity).createRedeemTask(offerIndex);
				AccessActivity.instance.redeemOffer(((AccessTabActivity)tabActivity).offer, offerIndex, task);
			}
		}
		else {
			ConfirmDialog alert = ConfirmDialog.create(activity, activity.getString(R.string.merchantdontexist), activity.getString(R.string.merchantdontexistmessage), null, "OK");
			alert.show();
		}
	}
}
