/*
 * Loads the shared group pack on a background thread through AsyncTask; it returns null and
 * defines no completion step.
 */
package com.dalverix.freedomdeals.activities;

import android.os.AsyncTask;

import com.dalverix.freedomdeals.AccessActivity;

final class LoadGroupPackTask extends AsyncTask {
	final RegistrationActivity activity;

	LoadGroupPackTask(final RegistrationActivity myActivity) {
		super();
		this.activity = myActivity;
	}
	
	@Override
	protected final Object doInBackground(final Object... args) {
		AccessActivity.instance.groupPack.load();
		return null;
	}
}
