// Stand-in for the Samsung accessory SDK's SASocket (com.samsung.android.sdk.accessory): one
// service connection to a peer. The watch is simulated by calling onReceive(channelId, bytes)
// with what it would send; what the app sends back is kept in sent/sentChannels.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SASocket {
	private final String name;

	/** Data sent to the peer, in order; sentChannels holds the channel of each. */
	public final List<byte[]> sent = new ArrayList<byte[]>();
	public final List<Integer> sentChannels = new ArrayList<Integer>();
	public boolean closed;

	protected SASocket(String name) {
		this.name = name;
	}

	public synchronized void send(int channelId, byte[] data) throws IOException {
		if (closed)
			throw new IOException("Socket " + name + " is closed");
		sent.add(data.clone());
		sentChannels.add(channelId);
	}

	public synchronized void close() {
		closed = true;
	}

	public abstract void onError(int channelId, String errorString, int error);

	public abstract void onReceive(int channelId, byte[] data);

	protected abstract void onServiceConnectionLost(int reason);
}
