/*
 * Timer task that closes registration. It finishes the AccessActivity child started with request
 * code 0 and posts ResetTimeoutRunnable to the UI thread. It then sets result 40960 and finishes
 * the registration activity.
 */
package com.dalverix.freedomdeals.activities;

import com.dalverix.freedomdeals.AccessActivity;

import java.util.TimerTask;

final class ExitTimerTask extends TimerTask {
	final RegistrationActivity activity;

	ExitTimerTask(final RegistrationActivity myActivity) {
		super();
		this.activity = myActivity;
	}

	@Override
	public final void run() {
		AccessActivity.instance.finishActivity(0);
		activity.runOnUiThread(new ResetTimeoutRunnable(this));
		activity.setResult(40960);
		activity.finish();
	}
}
