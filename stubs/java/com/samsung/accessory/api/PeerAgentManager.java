// Stand-in for the accessory SDK's maker of peer agents: a peer is known by its service's
// component id on an accessory, and is named to the framework by that accessory's id.
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

class PeerAgentManager {
	private static final PeerAgentManager instance = new PeerAgentManager();

	static PeerAgentManager getInstance() {
		return instance;
	}

	long toPeerInfo(SAPeerAgent peerAgent) {
		return peerAgent.getAccessoryId();
	}

	SAPeerAgent createPeerAgent(String componentId, SAAccessory accessory, String appName, String name, int version) {
		return new SAPeerAgent(componentId, accessory.getAccessoryId());
	}
}
