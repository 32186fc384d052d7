/*
 * Represents one data channel of a service connection in two forms: a parcelable one holding the
 * encrypted and reliable flags and the channel id, and a live one that owns a handler thread on
 * which framework channel events are delivered to a ChannelEventListener. Writes go through
 * SAAdapter.writeToChannel with the id from setConnectionId, so that must be set before write.
 * close stops the handler thread's looper.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;

public class SAServiceChannel implements Parcelable {
	private boolean encrypted;
	private long channelId;
	private boolean reliable;
	private String serviceConnectionId;

	private SAAdapter adapter;
	private ChannelEventListener eventListener;
	private HandlerThread dataThread;
	private ChannelDataHandler dataHandler;
	private EventCallBackResultReceiver eventReceiver;
	public static final Parcelable.Creator CREATOR;

	/**
	 * Parcel-side form with no adapter, thread or listener.
	 */
	SAServiceChannel(boolean encrypted, boolean reliable, long channelId) {
		this.encrypted = encrypted;
		this.reliable = reliable;
		this.channelId = channelId;
	}

	/**
	 * The thread is named after the channel, for example "DataReceiver-7". If getLooper returns
	 * null, dataHandler stays null and the event receiver gets a null handler, so events then run
	 * on the delivering thread.
	 */
	SAServiceChannel(long channelId, SAAdapter adapter,
			ChannelEventListener eventListener) {
		this.adapter = adapter;
		this.channelId = channelId;
		this.eventListener = eventListener;
		this.dataThread = new HandlerThread(
				"DataReceiver-" + this.channelId);

		this.dataThread.setUncaughtExceptionHandler(new ChannelExceptionHandler());
		this.dataThread.start();
		if (this.dataThread.getLooper() != null) {
			this.dataHandler = new ChannelDataHandler(
					this.dataThread.getLooper());
		} else {
			Log.d("SAServiceChannel", "mDataReceiver.getLooper() is null !!");
		}

		// The framework sends channel events to this receiver, and the handler routes them onto
		// the data thread.
		this.eventReceiver = new EventCallBackResultReceiver(this
				.dataHandler, this.eventListener);
	}

	final ResultReceiver getEventReceiver() {
		return this.eventReceiver;
	}

	final void setConnectionId(String connectionId) {
		this.serviceConnectionId = connectionId;
	}

	/**
	 * A RemoteException, including the not-connected case from the adapter, becomes an IOException
	 * with a fixed message.
	 */
	final boolean write(byte[] data, int offset, int dataLength)
			throws IOException {
		boolean result = false;
		try {
			result = this.adapter.writeToChannel(this.serviceConnectionId,
					this.channelId, data, offset, dataLength);
		} catch (RemoteException e) {
			throw new IOException(
					"Write Failed.Samsung Accessory Framework is not connected/has died.");
		}

		return result;
	}

	final long getChannelId() {
		return this.channelId;
	}

	/**
	 * Drops pending messages before quitting the looper; nulling both fields makes a second call
	 * do nothing.
	 */
	final void close() {
		if ((this.dataHandler != null) && (this.dataHandler.getLooper() != null)) {
			this.dataHandler.removeCallbacksAndMessages(null);
			this.dataHandler.getLooper().quit();
		}
		this.dataThread = null;
		this.dataHandler = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as two bytes and then a long; whatever reads the parcel must read them in this
		// same order.
		dest.writeByte((byte) (this.encrypted ? 1 : 0));
		dest.writeByte((byte) (this.reliable ? 1 : 0));
		dest.writeLong(this.channelId);
	}

	static {
		// Installs the channel accessor used by the SDK package.
		com.samsung.android.sdk.accessory.ChannelBridge.accessor = new ChannelAccessor();
		CREATOR = new SAServiceChannelCreator();
	}

	public interface ChannelEventListener
	{
	  public abstract int onError(String errorString, int errorCode);

	  public abstract int onDataReceived(byte[] data, int offset, int length);

	  public abstract void onSendTimeout(boolean releaseWait);
	}

	/**
	 * Handles code 201 for data, 202 for send timeout and 203 for errors; a null bundle is
	 * ignored, and events are dropped while the listener is null.
	 */
	static class EventCallBackResultReceiver extends
			ResultReceiver {
		private final ChannelEventListener eventListener;

		public EventCallBackResultReceiver(Handler handler,
				ChannelEventListener eventListener) {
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

					// A length of zero or less is skipped, and a null byte array is skipped as
					// well.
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
}
