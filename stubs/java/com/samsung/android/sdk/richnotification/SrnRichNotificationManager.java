// Stand-in for the Samsung rich-notification SDK's SrnRichNotificationManager
// (com.samsung.android.sdk.richnotification): notifications published while the manager is
// started are kept in the static list posted, where a test reads what went to the watch.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SrnRichNotificationManager {
	/** Notifications published to the watch, in order. */
	public static final List<SrnRichNotification> posted = new ArrayList<SrnRichNotification>();

	private boolean started;

	public SrnRichNotificationManager(Context context) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Returns the id of the published notification, or null when the manager is not started. */
	public UUID notify(SrnRichNotification notification) {
		if (!started)
			return null;
		synchronized (posted) {
			posted.add(notification);
		}
		return UUID.randomUUID();
	}

	public enum ErrorType {
	}

	public interface EventListener {
		void onError(UUID id, ErrorType error);

		void onRead(UUID id);

		void onRemoved(UUID id);
	}
}
