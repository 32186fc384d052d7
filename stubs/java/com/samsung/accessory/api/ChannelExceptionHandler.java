// Stand-in for the accessory SDK's handler of uncaught exceptions on a service channel's data
// thread: logs them.
package com.samsung.accessory.api;

import android.util.Log;

class ChannelExceptionHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e("SAServiceChannel", "Uncaught exception on " + thread.getName(), e);
	}
}
