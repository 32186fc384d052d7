/*
 * Handles the click-through button of a notification dialog for the pending message. When the
 * offer exists, it records a CLICKED_THROUGH impression with the pending message's offer, location
 * and message ids. If the current tab is an AccessTabActivity showing a merchant, it also logs the
 * click-through and opens that location with a redeem pending. When the offer is missing, it shows
 * a notice that the merchant no longer exists.
 */
package com.dalverix.freedomdeals;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.utils.Analytics;

final class ClickThroughDialogListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;

	ClickThroughDialogListener(AccessActivity a) {
		activity = a;
	}
	public final void onClick(DialogInterface arg0, int which) {
		// go through
		if (activity.offerMissing == false) {
			activity.sendImpression("CLICKED_THROUGH", activity.pendingMessage.offerId, activity.pendingMessage.locationId, activity.pendingMessage.messageId);

			Activity currentActivity = AccessActivity.instance
			.getLocalActivityManager()
			.getCurrentActivity();
			// Any other current tab gets only the impression.
			if (currentActivity instanceof AccessTabActivity) {
				MerchantLocation location = ((AccessTabActivity) AccessActivity.instance
						.getLocalActivityManager()
						.getCurrentActivity()).merchant;
				if (location != null) {
					Analytics
					.getInstance();
					Analytics
					.logClickThrough(location.locationIdentifier,
							location.merchantIdentifier,
							"Notification");
					((AccessTabActivity) currentActivity).showSelectedLocation();
					((AccessTabActivity) currentActivity).pendingRedeem = true;
				}
			}
		} else {
			ConfirmDialog dialog = ConfirmDialog
			.create(activity, activity
					.getString(R.string.merchantdontexist),
					activity.getString(R.string.merchantdontexistmessage),
					null, "OK");
			dialog.show();
		}
	}
}
