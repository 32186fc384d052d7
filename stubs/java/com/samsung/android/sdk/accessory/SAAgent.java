// Stand-in for the Samsung accessory SDK's SAAgent (com.samsung.android.sdk.accessory): the
// service an app runs to talk with a watch. No accessory framework here: the watches in range are
// the SAPeerAgents a test puts in peers; findPeerAgents() reports them, and
// requestServiceConnection() makes a socket of the registered class, keeps it in sockets and
// reports it to onServiceConnectionResponse.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

public abstract class SAAgent extends Service {
	private static final int SUCCESS = 0;
	/** Result of a peer search that found no peer. */
	private static final int NO_PEER = 1793;
	/** Result of a connection whose socket class could not be made. */
	private static final int NO_SOCKET = 1280;

	private final String name;
	private final Class<? extends SASocket> socketClass;

	/** Peers (watches) in range, filled by a test. */
	public final List<SAPeerAgent> peers = new ArrayList<SAPeerAgent>();
	/** Sockets made for the connections, newest last. */
	public final List<SASocket> sockets = new ArrayList<SASocket>();

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		this.name = name;
		this.socketClass = socketClass;
	}

	public final void findPeerAgents() {
		if (peers.isEmpty()) {
			onFindPeerAgentResponse(null, NO_PEER);
			return;
		}
		for (SAPeerAgent peer : new ArrayList<SAPeerAgent>(peers))
			onFindPeerAgentResponse(peer, 0);
	}

	public final void requestServiceConnection(SAPeerAgent peer) {
		SASocket socket;
		try {
			socket = socketClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			onError(name + ": cannot make " + socketClass.getName() + ": " + e, NO_SOCKET);
			onServiceConnectionResponse(peer, null, NO_SOCKET);
			return;
		}
		sockets.add(socket);
		onServiceConnectionResponse(peer, socket, SUCCESS);
	}

	protected abstract void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result);

	protected abstract void onFindPeerAgentResponse(SAPeerAgent peer, int result);

	protected void onPeerAgentUpdated(SAPeerAgent peer, int result) {
	}

	protected abstract void onError(String errorMessage, int errorCode);
}
