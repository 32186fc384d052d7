package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

/**
 * Binder interface to the accessory framework. Apart from makeFrameworkConnection and
 * registerDeathCallback, every call takes the long id that makeFrameworkConnection returned as its
 * first argument.
 */
public interface ISAFrameworkManager extends IInterface {
    /**
     * The Bundle is an out parameter: the stub passes in an empty one and writes it back into the
     * reply after the returned id.
     */
    public abstract long makeFrameworkConnection(String s, ResultReceiver resultreceiver,
                                                 int i, Bundle bundle)
            throws RemoteException;

    public abstract SAServiceDescription retrieveServiceDescription(long l, String s)
            throws RemoteException;

    public abstract String registerComponent(long l, SAServiceDescription saservicedescription)
            throws RemoteException;

    public abstract boolean deregisterComponent(long l, String s)
            throws RemoteException;

    public abstract List getServicesRegistered(long l, int i)
            throws RemoteException;

    public abstract List getAttachedDevices(long l, int i)
            throws RemoteException;

    public abstract List getSupportedDevices(long l)
            throws RemoteException;

    public abstract void initiateCapabilityExchange(long l, SAServiceDescription saservicedescription, long l1,
                                                    ResultReceiver resultreceiver)
            throws RemoteException;

    public abstract boolean tearFrameworkConnection(long l)
            throws RemoteException;

    public abstract boolean closeServiceConnection(long l, String s)
            throws RemoteException;

    public abstract List getServicesSupported(long l, long l1)
            throws RemoteException;

    public abstract boolean registerConnectionEventListener(long l, String s, ResultReceiver resultreceiver)
            throws RemoteException;

    /**
     * The array travels whole, and offset and length are passed on unchanged, so any range check
     * is left to the implementation.
     */
    public abstract boolean write(long l, long l1, String s, byte data[], int i, int j)
            throws RemoteException;

    public abstract SAServiceDescription getServiceDescription(long l, String s)
            throws RemoteException;

    public abstract long retrieveChannel(long l, String s, SAServiceChannelDescription saservicechanneldescription)
            throws RemoteException;

    public abstract List getChannelsSupported(long l, String s)
            throws RemoteException;

    /**
     * The two lists are unmarshalled as strings and as ResultReceivers respectively, and they
     * cross the wire in that order.
     */
    public abstract String serviceConnectionResponse(long l, long l1, String s, String s1, boolean flag, List list,
                                                    List list1, ResultReceiver resultreceiver)
            throws RemoteException;

    /**
     * The argument order differs from serviceConnectionResponse: a receiver comes before the two
     * lists and there is no boolean flag.
     */
    public abstract boolean createServiceConnection(long l, long l1, String s, String s1, ResultReceiver resultreceiver, List list,
                                                    List list1, ResultReceiver resultreceiver1)
            throws RemoteException;

    public abstract int getLastError(long l)
            throws RemoteException;

    public abstract String getPackageName(long l, String s)
            throws RemoteException;

    /**
     * The callback crosses as a strong binder, so the framework holds a live reference to the
     * caller's object.
     */
    public abstract void registerDeathCallback(DeathCallback deathcallback)
            throws RemoteException;

    public abstract boolean sendAppAuthenticateRequest(long l, String s, String s1, String s2, long l1,
                                                       ResultReceiver resultreceiver)
            throws RemoteException;

    public abstract String registerComponentExt(long l, SAServiceDescriptionV2 saservicedescriptionv2)
            throws RemoteException;

    public abstract List getSupportedDevicesV2(long l)
            throws RemoteException;

    public abstract ResultReceiver getClientCallback(long l)
            throws RemoteException;
}
