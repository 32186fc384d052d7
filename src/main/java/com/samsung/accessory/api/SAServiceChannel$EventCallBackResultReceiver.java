package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Dispatches channel events from the framework; a null bundle is ignored.
 */
class SAServiceChannel$EventCallBackResultReceiver extends
		ResultReceiver {
	private final SAServiceChannel$ChannelEventListener eventListener;

	public SAServiceChannel$EventCallBackResultReceiver(Handler handler,
			SAServiceChannel$ChannelEventListener eventListener) {
		super(handler);
		this.eventListener = eventListener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultData != null) {
			switch (resultCode) {
			case 201:
				int bytesRead = resultData
						.getInt("com.samsung.accessory.adapter.extra.READ_LENGHT");

				// Zero or negative lengths are dropped without calling the listener.
				if ((bytesRead > 0) && (this.eventListener != null)) {
					int writeOffset = resultData
							.getInt("com.samsung.accessory.adapter.extra.READ_OFFSET");

					byte[] data = resultData
							.getByteArray("com.samsung.accessory.adapter.extra.READ_BYTES");

					if (data != null)
						this.eventListener.onDataReceived(data, writeOffset,
								bytesRead);
				}
				break;
			case 202:
				boolean releaseWait = resultData
						.getBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT");

				if (this.eventListener != null) {
					this.eventListener.onSendTimeout(releaseWait);
				}
				break;
			case 203:
				String errorString = resultData
						.getString("com.samsung.accessory.adapter.extra.ERROR");

				int errorCode = resultData
						.getInt("com.samsung.accessory.adapter.extra.ERROR_ID");

				if (this.eventListener != null) {
					this.eventListener.onError(errorString, errorCode);
				}
				break;
			default:
				Log.w("SAServiceChannel", "Unhandled channel event:"
						+ resultCode);
			}
		}
	}
}
