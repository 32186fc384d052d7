// Stand-in for the accessory SDK's binder proxy of DeathCallback: calls getAppName in the other
// process, in the form DeathCallback.Stub.onTransact reads.
package com.samsung.accessory.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DeathCallbackProxy implements DeathCallback {
	private final IBinder remote;

	DeathCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public String getAppName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.samsung.accessory.api.DeathCallback");
			remote.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
