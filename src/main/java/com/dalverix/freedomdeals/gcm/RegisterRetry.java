package com.dalverix.freedomdeals.gcm;

/**
 * Runnable posted with a delay that restarts registration, subject to the attempt limit.
 */
final class RegisterRetry implements Runnable {
	final RegisterTask task;

	RegisterRetry(RegisterTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		GcmRegistrar.startRegisterTask();
	}
}
