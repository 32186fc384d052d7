// Stand-in for the accessory SDK's connection to the Samsung Accessory Service: once bound, it
// opens a session, stores it in the adapter and wakes getDefaultAdapter, which waits for it.
package com.samsung.accessory.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class FrameworkServiceConnection implements ServiceConnection {
	private final SAAdapter adapter;

	FrameworkServiceConnection(SAAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ISAFrameworkManager manager = ISAFrameworkManager.Stub.asInterface(service);
		synchronized (adapter) {
			try {
				long sessionId = manager.makeFrameworkConnection(adapter.context.getPackageName(),
						new SAAdapter.IncrUpdateReceiver(adapter), VersionInfo.getVersion(), new Bundle());
				adapter.framework = new FrameworkSession(manager, sessionId);
				adapter.serviceHandle = sessionId;
			} catch (RemoteException e) {
				Log.e("SAAdapter", "makeFrameworkConnection failed", e);
			}
			adapter.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (adapter) {
			adapter.framework = null;
			adapter.serviceHandle = 0;
		}
		adapter.notifyFrameworkDied();
	}
}
