package com.dalverix.freedomdeals;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalverix.freedomdeals.activities.InAppWebviewActivity;

/**
 * Dialog button that acts on pendingMessage according to its action.
 */
final class DealActionClickListener implements DialogInterface.OnClickListener {
	final AccessActivity activity;
	final String phoneNumber; 
	
	DealActionClickListener(AccessActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The click-through impression is sent before the action is checked, so it is logged even
		// when no action follows.
		activity.sendImpression("CLICKED_THROUGH", activity.pendingMessage.offerId, activity.pendingMessage.locationId, activity.pendingMessage.messageId);
		Intent intent = null;
		
		// Action 0 opens the in-app web view, 1 an external viewer, 4 the store, 5 a phone call;
		// other actions do nothing more.
		switch (activity.pendingMessage.action) {
			case 0: {
				// A null subtitle means there is no URL, so an invalid-URL notice is shown
				// instead.
				if (activity.pendingMessage.subtitle == null) {
					new AlertDialog.Builder(AccessActivity.instance)
				    .setCancelable(true)
				    .setOnCancelListener(new InvalidUrlCancelListener(this))
					.setMessage(R.string.invalid_url_body)
				    .setTitle(R.string.invalid_url_title)
				    .setNeutralButton(activity.getString(R.string.ok), new InvalidUrlDismissListener(this))
				    .show();
				}
				else {
					//Show web page
					intent = new Intent(activity, InAppWebviewActivity.class);
				    // The in-app web view reads the address from the "URL" extra.
				    intent.putExtra("URL", activity.pendingMessage.subtitle);
				    // Request code 0 identifies this return in onActivityResult.
				    activity.startActivityForResult(intent, 0);
				}
				break;
			}
				
			case 1: {
				if (activity.pendingMessage.subtitle == null) {
					new AlertDialog.Builder(AccessActivity.instance)
				    .setCancelable(true)
				    .setOnCancelListener(new ActionInvalidUrlCancelListener(this))
					.setMessage(R.string.invalid_url_body)
				    .setTitle(R.string.invalid_url_title)
				    .setNeutralButton(activity.getString(R.string.ok), new ActionInvalidUrlDismissListener(this))
				    .show();
				}
				else {
					//Open external app to show desired url
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.pendingMessage.subtitle));
					activity.startActivity(intent);
				}				
				break;
			}
				
			case 4: {
				//Open google play store and go to app by it's package name
				String packageName = activity.pendingMessage.banner;
				String url = "";
				
				try {
					// The market scheme opens the store app; if nothing handles it,
					// ActivityNotFoundException switches to the web page.
					url = "market://details?id=" + packageName;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException error) {
					url = "http://play.google.com/store/apps/details?id=" + packageName;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// This second start is not guarded, so it throws if no browser exists either.
					activity.startActivity(intent);
				}
				break;
			}
				
			case 5: {
				// ACTION_CALL dials at once without confirmation.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				activity.startActivity(intent);
				break;
			}
		}
	}
}
