// Stand-in for the accessory SDK's session with the Samsung Accessory Service: its binder
// interface and the session id the service gave out.
package com.samsung.accessory.api;

final class FrameworkSession {
	private final ISAFrameworkManager manager;
	private final long sessionId;

	FrameworkSession(ISAFrameworkManager manager, long sessionId) {
		this.manager = manager;
		this.sessionId = sessionId;
	}

	ISAFrameworkManager getManager() {
		return manager;
	}

	long getSessionId() {
		return sessionId;
	}
}
