// Plain stand-in for the binder proxy of ISAFrameworkManager, the Samsung Accessory Service in
// another process, which cannot be had here: every call fails as a call to an absent service does.
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

/**
 * The IBinder given to the constructor is kept only for asBinder, and no method sends a
 * transaction through it, so even a live binder gets no calls, unlike a generated AIDL proxy,
 * which writes its arguments to a Parcel and calls transact.
 */
class ISAFrameworkManagerProxy implements ISAFrameworkManager {
	private final IBinder remote;

	ISAFrameworkManagerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Because this always throws, FrameworkServiceConnection.onServiceConnected logs the failure,
	 * stores no session in the adapter and still wakes anything waiting on it.
	 */
	public long makeFrameworkConnection(String s, ResultReceiver resultreceiver, int i, Bundle bundle) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public SAServiceDescription retrieveServiceDescription(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public String registerComponent(long l, SAServiceDescription saservicedescription) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean deregisterComponent(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getServicesRegistered(long l, int i) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getAttachedDevices(long l, int i) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getSupportedDevices(long l) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public void initiateCapabilityExchange(long l, SAServiceDescription saservicedescription, long l1, ResultReceiver resultreceiver) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean tearFrameworkConnection(long l) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean closeServiceConnection(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getServicesSupported(long l, long l1) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean registerConnectionEventListener(long l, String s, ResultReceiver resultreceiver) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean write(long l, long l1, String s, byte data[], int i, int j) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public SAServiceDescription getServiceDescription(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public long retrieveChannel(long l, String s, SAServiceChannelDescription saservicechanneldescription) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getChannelsSupported(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public String serviceConnectionResponse(long l, long l1, String s, String s1, boolean flag, List list, List list1, ResultReceiver resultreceiver) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean createServiceConnection(long l, long l1, String s, String s1, ResultReceiver resultreceiver, List list, List list1, ResultReceiver resultreceiver1) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public int getLastError(long l) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public String getPackageName(long l, String s) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public void registerDeathCallback(DeathCallback deathcallback) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public boolean sendAppAuthenticateRequest(long l, String s, String s1, String s2, long l1, ResultReceiver resultreceiver) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public String registerComponentExt(long l, SAServiceDescriptionV2 saservicedescriptionv2) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public List getSupportedDevicesV2(long l) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}

	public ResultReceiver getClientCallback(long l) throws RemoteException {
		throw new RemoteException("accessory framework not available");
	}
}
