package com.dalverix.freedomdeals;

import android.content.Context;

/**
 * Stops both location listeners and hides the progress shown while waiting for a fix.
 */
final class LocationTimeoutRunnable implements Runnable {
	final LocationTimeoutTask task;
	
	LocationTimeoutRunnable(LocationTimeoutTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		//This will happen on UI thread
		task.activity.gpsDisabled = true;
		
		// Each provider is removed in its own try so a failure with one still lets the other be
		// stopped.
		try {
			if (task.activity.gpsManager != null)
				task.activity.gpsManager.removeUpdates(AccessActivity.instance);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		
		task.activity.networkDisabled = true;
		
		try {
			if (task.activity.networkManager != null)
				task.activity.networkManager.removeUpdates(AccessActivity.instance);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		
		// The callback is cast to Context to own the progress indicator; the null check below
		// covers only onLocationUnavailable.
		AccessActivity.showProgress((Context) task.activity.locationCallback, false);
		if (task.activity.locationCallback != null)
			task.activity.locationCallback.onLocationUnavailable();
	}
}
