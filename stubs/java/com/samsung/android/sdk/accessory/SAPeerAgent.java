// Stand-in for the Samsung accessory SDK's SAPeerAgent (com.samsung.android.sdk.accessory): the
// agent on the other device (the watch). A test makes one to stand for a watch; files sent to it
// with SAFileTransfer are kept in its files list.
package com.samsung.android.sdk.accessory;

import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent {
	private final String peerId;
	private final long accessoryId;

	/** Paths of the files transferred to this peer, in order. */
	public final List<String> files = new ArrayList<String>();

	public SAPeerAgent(String peerId, long accessoryId) {
		this.peerId = peerId;
		this.accessoryId = accessoryId;
	}

	public String getPeerId() {
		return peerId;
	}

	public long getAccessoryId() {
		return accessoryId;
	}
}
