package com.dalverix.freedomdeals.gcm;

/**
 * Posted through the handler, this starts a new upload task after the backoff delay.
 */
final class UploadRetry implements Runnable {
	final UploadTask task;

	UploadRetry(UploadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		GcmRegistrar.startUploadTask();
	}
}
