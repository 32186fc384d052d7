// Stand-in for the Samsung file-transfer SDK's SAFileTransfer
// (com.samsung.android.sdk.accessoryfiletransfer): a file sent to a peer is added to that
// SAPeerAgent's files list. The watch's progress and completion reach the app when a test calls
// the listener's callbacks.
package com.samsung.android.sdk.accessoryfiletransfer;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

public class SAFileTransfer {
	private static int nextTransactionId = 1;

	/** The app's listener, for a test to report the watch's progress and completion. */
	public final EventListener listener;

	public SAFileTransfer(SAAgent agent, EventListener listener) {
		this.listener = listener;
	}

	/** Returns the transaction id of this transfer. */
	public int send(SAPeerAgent peer, String path) {
		synchronized (SAFileTransfer.class) {
			peer.files.add(path);
			return nextTransactionId++;
		}
	}

	public interface EventListener {
		void onProgressChanged(int transactionId, int progress);

		void onTransferCompleted(int transactionId, String fileName, int errorCode);

		void onTransferRequested(int transactionId, String fileName);
	}
}
