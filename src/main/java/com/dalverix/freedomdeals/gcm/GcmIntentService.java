/*
 * Handles one incoming push intent. When the extras are non-empty and the type is a regular
 * message, it copies eight named string extras into a new bundle. It then posts a notification
 * whose tap opens AccessActivity with that bundle, and passes the same bundle to SAPProvider.
 * Other message types, and intents with empty extras, are ignored. Every path ends by completing
 * the wakeful intent.
 */
package com.dalverix.freedomdeals.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.sap.SAPProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Bundle bundle = new Bundle();
				bundle.putString("messageID", intent.getStringExtra("messageID"));
				bundle.putString("alert", intent.getStringExtra("alert"));
				bundle.putString("title", intent.getStringExtra("title"));
				bundle.putString("extra", intent.getStringExtra("extra"));
				bundle.putString("staticURL", intent.getStringExtra("staticURL"));
				bundle.putString("buttonText", intent.getStringExtra("buttonText"));
				bundle.putString("action", intent.getStringExtra("action"));
				bundle.putString("payload", intent.getStringExtra("payload"));
				
				try {
					// The field is reassigned on each message, so it holds only the manager
					// fetched by the latest call.
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					PendingIntent contentIntent;
					Intent i = new Intent(this, AccessActivity.class).setAction(Intent.ACTION_VIEW).putExtras(bundle);
					// The request code comes from the messageID, so each notification has its own
					// PendingIntent and tapping an older one delivers its own extras.
					contentIntent = PendingIntent.getActivity(this, String.valueOf(bundle.getString("messageID")).hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);

					// setAutoCancel removes the notification once it is tapped.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(bundle.getString("title")).setSmallIcon(R.drawable.icon).setContentText(bundle.getString("alert")).setAutoCancel(true);
					mBuilder.setContentIntent(contentIntent);

					// A message without a messageID gets neither a notification nor a SAP update.
					if (bundle.getString("messageID") != null) {
						// The notification id is the numeric messageID, so "42" posts id 42 and a
						// later message with "42" replaces it. A non-numeric id throws
						// NumberFormatException, which the catch below swallows, so SAPProvider is
						// not updated either.
						notificationManager.notify(Integer.parseInt(bundle.getString("messageID")), mBuilder.build());
						// update SAP Provider
						SAPProvider.sendRichNotification(bundle);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// This runs for ignored, failed and handled messages alike, so every delivered intent is
		// completed.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
