package com.dalverix.freedomdeals;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalverix.freedomdeals.activities.InAppWebviewActivity;
import com.dalverix.freedomdeals.objects.Deal;

/**
 * Dialog button that acts on a given offer according to its action.
 */
final class OfferActionClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	final Deal offer;
	
	OfferActionClickListener(AccessActivity activity, Deal offer) {
		this.activity = activity;
		this.offer = offer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The click-through impression is sent for every action, before it is carried out.
		activity.sendImpression("CLICKED_THROUGH", offer.offerId, offer.locationId, offer.messageId);
		Intent intent = null;
		
		// Action 0 opens the in-app web view, 1 an external viewer, 4 the store, 5 a phone call;
		// other actions do nothing more.
		switch (offer.action) {
			case 0: {				
				// A null subtitle means there is no URL to open.
				if (offer.subtitle == null) {
					new AlertDialog.Builder(AccessActivity.instance)
				    .setCancelable(true)
				    .setOnCancelListener(new OfferWebInvalidUrlCancelListener(this))
					.setMessage(R.string.invalid_url_body)
				    .setTitle(R.string.invalid_url_title)
				    .setNeutralButton(activity.getString(R.string.ok), new OfferWebInvalidUrlDismissListener(this))
				    .show();
				}
				else {
					//Show web page
					intent = new Intent(activity, InAppWebviewActivity.class);
				    // The in-app web view reads the address from the "URL" extra.
				    intent.putExtra("URL", offer.subtitle);
				    // Request code 0 identifies this return in onActivityResult.
				    activity.startActivityForResult(intent, 0);
				}
				break;
			}
				
			case 1: {
				if (offer.subtitle == null) {
					new AlertDialog.Builder(AccessActivity.instance)
				    .setCancelable(true)
				    .setOnCancelListener(new OfferViewInvalidUrlCancelListener(this))
					.setMessage(R.string.invalid_url_body)
				    .setTitle(R.string.invalid_url_title)
				    .setNeutralButton(activity.getString(R.string.ok), new OfferViewInvalidUrlDismissListener(this))
				    .show();
				}
				else {
					//Open external app to show desired url
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.subtitle));
					activity.startActivity(intent);
				}				
				break;
			}
				
			case 4: {
				//Open google play store and go to app by it's package name
				String packageName = offer.banner;
				String url = "";
				
				try {
					// Tries the store app first and falls back to the store web page if no
					// activity handles the market scheme.
					url = "market://details?id=" + packageName;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException error) {
					url = "http://play.google.com/store/apps/details?id=" + packageName;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				}
				break;
			}
				
			case 5: {
				// For call offers, banner holds the phone number; ACTION_CALL dials without
				// confirmation.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + offer.banner));
				activity.startActivity(intent);
				break;
			}
		}
	}
}
