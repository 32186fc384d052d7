// Stand-in for the accessory SDK's binder proxy of ISAFrameworkManager (the Samsung Accessory
// Service in another process): each call is written in the form ISAFrameworkManager$Stub's
// onTransact reads it, and its reply read back.
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

class ISAFrameworkManagerProxy implements ISAFrameworkManager {
	private interface Reader<T> {
		T read(Parcel reply);
	}

	private static final Reader<Boolean> BOOLEAN = r -> r.readInt() != 0;
	private static final Reader<String> STRING = Parcel::readString;
	private static final Reader<SAServiceDescription> DESCRIPTION = r -> r.readInt() != 0 ? (SAServiceDescription) SAServiceDescription.CREATOR.createFromParcel(r) : null;

	private final IBinder remote;

	ISAFrameworkManagerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static Parcel start() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.samsung.accessory.api.ISAFrameworkManager");
		return data;
	}

	private static Parcel start(long sessionId) {
		Parcel data = start();
		data.writeLong(sessionId);
		return data;
	}

	private static void writeOptional(Parcel data, Parcelable value) {
		if (value == null) {
			data.writeInt(0);
		} else {
			data.writeInt(1);
			value.writeToParcel(data, 0);
		}
	}

	private static Reader<List> list(Parcelable.Creator creator) {
		return r -> r.createTypedArrayList(creator);
	}

	private <T> T call(int code, Parcel data, Reader<T> reader) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reader == null ? null : reader.read(reply);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public long makeFrameworkConnection(String s, ResultReceiver resultreceiver, int i, Bundle bundle) throws RemoteException {
		Parcel data = start();
		data.writeString(s);
		writeOptional(data, resultreceiver);
		data.writeInt(i);
		return call(1, data, r -> {
			long id = r.readLong();
			if (r.readInt() != 0)
				bundle.readFromParcel(r);
			return id;
		});
	}

	public SAServiceDescription retrieveServiceDescription(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(2, data, DESCRIPTION);
	}

	public String registerComponent(long l, SAServiceDescription description) throws RemoteException {
		Parcel data = start(l);
		writeOptional(data, description);
		return call(3, data, STRING);
	}

	public boolean deregisterComponent(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(4, data, BOOLEAN);
	}

	public List getServicesRegistered(long l, int i) throws RemoteException {
		Parcel data = start(l);
		data.writeInt(i);
		return call(5, data, list(SAServiceDescription.CREATOR));
	}

	public List getAttachedDevices(long l, int i) throws RemoteException {
		Parcel data = start(l);
		data.writeInt(i);
		return call(6, data, list(SAAccessory.CREATOR));
	}

	public List getSupportedDevices(long l) throws RemoteException {
		return call(7, start(l), list(SAAccessory.CREATOR));
	}

	public void initiateCapabilityExchange(long l, SAServiceDescription description, long l1, ResultReceiver resultreceiver) throws RemoteException {
		Parcel data = start(l);
		writeOptional(data, description);
		data.writeLong(l1);
		writeOptional(data, resultreceiver);
		call(8, data, null);
	}

	public boolean tearFrameworkConnection(long l) throws RemoteException {
		return call(9, start(l), BOOLEAN);
	}

	public boolean closeServiceConnection(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(10, data, BOOLEAN);
	}

	public List getServicesSupported(long l, long l1) throws RemoteException {
		Parcel data = start(l);
		data.writeLong(l1);
		return call(11, data, list(SAServiceDescription.CREATOR));
	}

	public boolean registerConnectionEventListener(long l, String s, ResultReceiver resultreceiver) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		writeOptional(data, resultreceiver);
		return call(12, data, BOOLEAN);
	}

	public boolean write(long l, long l1, String s, byte[] bytes, int i, int j) throws RemoteException {
		Parcel data = start(l);
		data.writeLong(l1);
		data.writeString(s);
		data.writeByteArray(bytes);
		data.writeInt(i);
		data.writeInt(j);
		return call(13, data, BOOLEAN);
	}

	public SAServiceDescription getServiceDescription(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(14, data, DESCRIPTION);
	}

	public long retrieveChannel(long l, String s, SAServiceChannelDescription description) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		writeOptional(data, description);
		return call(15, data, Parcel::readLong);
	}

	public List getChannelsSupported(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(16, data, list(SAServiceChannelDescription.CREATOR));
	}

	public String serviceConnectionResponse(long l, long l1, String s, String s1, boolean flag, List list, List list1, ResultReceiver resultreceiver) throws RemoteException {
		Parcel data = start(l);
		data.writeLong(l1);
		data.writeString(s);
		data.writeString(s1);
		data.writeInt(flag ? 1 : 0);
		data.writeStringList(list);
		data.writeTypedList(list1);
		writeOptional(data, resultreceiver);
		return call(17, data, STRING);
	}

	public boolean createServiceConnection(long l, long l1, String s, String s1, ResultReceiver resultreceiver, List list, List list1, ResultReceiver resultreceiver1) throws RemoteException {
		Parcel data = start(l);
		data.writeLong(l1);
		data.writeString(s);
		data.writeString(s1);
		writeOptional(data, resultreceiver);
		data.writeStringList(list);
		data.writeTypedList(list1);
		writeOptional(data, resultreceiver1);
		return call(18, data, BOOLEAN);
	}

	public int getLastError(long l) throws RemoteException {
		return call(19, start(l), Parcel::readInt);
	}

	public String getPackageName(long l, String s) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		return call(20, data, STRING);
	}

	public void registerDeathCallback(DeathCallback deathcallback) throws RemoteException {
		Parcel data = start();
		data.writeStrongBinder(deathcallback != null ? deathcallback.asBinder() : null);
		call(21, data, null);
	}

	public boolean sendAppAuthenticateRequest(long l, String s, String s1, String s2, long l1, ResultReceiver resultreceiver) throws RemoteException {
		Parcel data = start(l);
		data.writeString(s);
		data.writeString(s1);
		data.writeString(s2);
		data.writeLong(l1);
		writeOptional(data, resultreceiver);
		return call(22, data, BOOLEAN);
	}

	public String registerComponentExt(long l, SAServiceDescriptionV2 description) throws RemoteException {
		Parcel data = start(l);
		writeOptional(data, description);
		return call(23, data, STRING);
	}

	public List getSupportedDevicesV2(long l) throws RemoteException {
		return call(24, start(l), list(SAAccessoryV2.CREATOR));
	}

	public ResultReceiver getClientCallback(long l) throws RemoteException {
		return call(25, start(l), r -> r.readInt() != 0 ? ResultReceiver.CREATOR.createFromParcel(r) : null);
	}
}
