// Stand-in for Google Play services' push client (com.google.android.gms.gcm.GoogleCloudMessaging):
// no push server here. register() hands out an id made from the app and the sender, and
// getMessageType() reads the type a pushed intent carries ("gcm" for a plain message).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private final Context context;
	/** The id of the current registration, null when not registered. */
	public String registrationId;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context);
		return instance;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null)
			throw new IOException("No sender id");
		StringBuilder key = new StringBuilder(context.getPackageName());
		for (String sender : senderIds)
			key.append(':').append(sender);
		registrationId = UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString();
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}
}
