package com.dalverix.freedomdeals.gcm;

/**
 * Posted through the handler, this starts a new unregister task after the backoff delay.
 */
final class UnregisterRetry implements Runnable {
	final UnregisterTask task;

	UnregisterRetry(UnregisterTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		GcmRegistrar.startUnregisterTask();
	}
}
