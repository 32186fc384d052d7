/*
 * Timer task that, when it fires, hands location-timeout handling to LocationTimeoutRunnable on
 * the UI thread.
 */
package com.dalverix.freedomdeals;

import java.util.TimerTask;

final class LocationTimeoutTask extends TimerTask {
	final AccessActivity activity;

	LocationTimeoutTask(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Nothing is posted while no AccessActivity instance exists.
		if (AccessActivity.instance != null) {
			AccessActivity.instance.runOnUiThread(new LocationTimeoutRunnable(this));
		}
	}
}
