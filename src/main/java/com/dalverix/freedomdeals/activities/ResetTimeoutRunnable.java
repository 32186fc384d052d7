/*
 * Clears AccessActivity's resetPending flag on the UI thread, but only once a last location
 * exists; otherwise the flag is left as it is.
 */
package com.dalverix.freedomdeals.activities;

import com.dalverix.freedomdeals.AccessActivity;

final class ResetTimeoutRunnable implements Runnable {
	final ExitTimerTask task;

	ResetTimeoutRunnable(final ExitTimerTask exitTimerTask) {
		this.task = exitTimerTask;
	}

	@Override
	public final void run() {
		if (AccessActivity.instance.lastLocation != null) {
			AccessActivity.instance.resetPending = false;
		}
	}
}
