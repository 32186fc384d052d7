/*
 * Dialog button that opens a second dialog telling the user the offer was not found.
 */
package com.dalverix.freedomdeals;

import android.content.DialogInterface;

import com.dalverix.freedomdeals.ui.ConfirmDialog;

final class OfferNotFoundClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	
	OfferNotFoundClickListener(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Title and message come from string resources, and the stored activity is the dialog's
		// context.
		ConfirmDialog alert = ConfirmDialog.create(activity, activity.getString(R.string.offernotfound), activity.getString(R.string.offernotfoundmessage), null, "OK");
		alert.show();
	}
}
