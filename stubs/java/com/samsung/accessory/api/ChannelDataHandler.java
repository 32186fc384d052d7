// Stand-in for the accessory SDK's handler on a service channel's data thread.
package com.samsung.accessory.api;

import android.os.Handler;
import android.os.Looper;

class ChannelDataHandler extends Handler {
	ChannelDataHandler(Looper looper) {
		super(looper);
	}
}
