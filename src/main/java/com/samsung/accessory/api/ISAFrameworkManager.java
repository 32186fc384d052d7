/*
 * Declares the remote calls a client makes to the accessory framework service, and in Stub unpacks
 * each incoming Binder transaction into one of them. Transaction codes 1 to 25 map to the methods
 * in declaration order. For each one the stub checks the interface token, reads the arguments in a
 * fixed order, calls the implementation, and writes a no-exception header followed by the result.
 * A single Parcelable argument or result is preceded by an int flag, where nonzero means present.
 * Lists carry no flag. asInterface chooses between a local implementation and
 * ISAFrameworkManagerProxy.
 */
package com.samsung.accessory.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

public interface ISAFrameworkManager extends IInterface {
    /**
     * Code 1. The Bundle acts as an out-parameter: the stub never reads one from the request. It
     * passes a new empty Bundle, then writes that Bundle back into the reply after the returned
     * long.
     */
    public abstract long makeFrameworkConnection(String s, ResultReceiver resultreceiver,
                                                 int i, Bundle bundle)
            throws RemoteException;

    /**
     * Code 2. A null result reaches the caller as a 0 flag with no description after it.
     */
    public abstract SAServiceDescription retrieveServiceDescription(long l, String s)
            throws RemoteException;

    /**
     * Code 3. The description may arrive as null when the sender's presence flag was 0.
     */
    public abstract String registerComponent(long l, SAServiceDescription saservicedescription)
            throws RemoteException;

    public abstract boolean deregisterComponent(long l, String s)
            throws RemoteException;

    /**
     * Code 5. The long is read from the request before the int.
     */
    public abstract List getServicesRegistered(long l, int i)
            throws RemoteException;

    public abstract List getAttachedDevices(long l, int i)
            throws RemoteException;

    public abstract List getSupportedDevices(long l)
            throws RemoteException;

    /**
     * Code 8. Two optional parcelables are sent, each behind its own flag, with the second long
     * between them. The reply carries only the no-exception header.
     */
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
     * Code 13. The byte array arrives whole, and the two ints are handed on exactly as read.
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
     * Code 17. Request order is long, long, two strings, the boolean as an int, a string list, a
     * ResultReceiver list, then one optional ResultReceiver.
     */
    public abstract String serviceConnectionResponse(long l, long l1, String s, String s1, boolean flag, List list,
                                                    List list1, ResultReceiver resultreceiver)
            throws RemoteException;

    /**
     * Code 18. Unlike code 17, the first ResultReceiver comes before the two lists, so the sending
     * side must write in that order.
     */
    public abstract boolean createServiceConnection(long l, long l1, String s, String s1, ResultReceiver resultreceiver, List list,
                                                    List list1, ResultReceiver resultreceiver1)
            throws RemoteException;

    public abstract int getLastError(long l)
            throws RemoteException;

    public abstract String getPackageName(long l, String s)
            throws RemoteException;

    /**
     * Code 21. The callback travels as a strong binder and is rebuilt with
     * DeathCallback.Stub.asInterface, so a null binder reaches the implementation as null.
     */
    public abstract void registerDeathCallback(DeathCallback deathcallback)
            throws RemoteException;

    /**
     * Code 22. The ResultReceiver is optional and reaches the implementation as null when its flag
     * is 0.
     */
    public abstract boolean sendAppAuthenticateRequest(long l, String s, String s1, String s2, long l1,
                                                       ResultReceiver resultreceiver)
            throws RemoteException;

    /**
     * Code 23. Takes the V2 description type, unlike registerComponent's code 3; the result goes
     * back as a plain string.
     */
    public abstract String registerComponentExt(long l, SAServiceDescriptionV2 saservicedescriptionv2)
            throws RemoteException;

    public abstract List getSupportedDevicesV2(long l)
            throws RemoteException;

    /**
     * Code 25. A null receiver is returned as a 0 flag, using the same convention as codes 2 and
     * 14.
     */
    public abstract ResultReceiver getClientCallback(long l)
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements ISAFrameworkManager {
        /**
         * Returns the object itself when the binder lives in this process and was registered under
         * this descriptor. Otherwise it wraps the binder in ISAFrameworkManagerProxy. A null
         * binder gives null.
         */
        public static ISAFrameworkManager asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface("com.samsung.accessory.api.ISAFrameworkManager");
            if (iinterface != null && (iinterface instanceof ISAFrameworkManager)) {
                return (ISAFrameworkManager) iinterface;
            } else {
                return new ISAFrameworkManagerProxy(ibinder);
            }
        }

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
                throws RemoteException {
            // Each case first calls enforceInterface, which throws SecurityException when the
            // request's interface token differs. It then reads the arguments in exactly the order
            // the sender wrote them; reading one out of order would misread every later value.
            switch (code) {
                // The descriptor query is answered with the descriptor alone, with no no-exception
                // header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.accessory.api.ISAFrameworkManager");
                    return true;

                case 1: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");

                    String s = parcel.readString();
                    ResultReceiver resultreceiver = null;
                    // A zero flag means the caller sent no receiver, so it stays null.
                    if (parcel.readInt() != 0) {
                        resultreceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }

                    int l = parcel.readInt();
                    // Starts empty and is filled by makeFrameworkConnection before being sent
                    // back.
                    Bundle bundle = new Bundle();

                    long clientId = makeFrameworkConnection(s, resultreceiver, l, bundle);
                    reply.writeNoException();
                    reply.writeLong(clientId);

                    // A nonzero marker telling the reading side that a Bundle follows. The same
                    // constant is also passed as the write flags.
                    reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case 2: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    SAServiceDescription description = retrieveServiceDescription(clientId, name);
                    reply.writeNoException();
                    // Sending 0 instead of a description lets the reader tell a null result apart
                    // from a present one.
                    if (description != null) {
                        reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        description.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 3: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    SAServiceDescription description = null;
                    if (parcel.readInt() != 0) {
                        description = (SAServiceDescription) SAServiceDescription.CREATOR.createFromParcel(parcel);
                    }
                    // The description may be null here if the flag was 0. Handling that is left to
                    // registerComponent.
                    String result = registerComponent(clientId, description);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case 4: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    boolean result = deregisterComponent(clientId, name);
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true and 0 for false. The same holds for
                    // every boolean reply below.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 5: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");

                    // Java evaluates arguments left to right, so the long is read before the int,
                    // which matches the write order.
                    List services = getServicesRegistered(parcel.readLong(), parcel.readInt());
                    reply.writeNoException();
                    // Written with writeTypedList, so each element of the returned list must be
                    // Parcelable.
                    reply.writeTypedList(services);
                    return true;
                }

                case 6: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");

                    List devices = getAttachedDevices(parcel.readLong(), parcel.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                }

                case 7: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");

                    List devices = getSupportedDevices(parcel.readLong());
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                }

                case 8: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");

                    long clientId = parcel.readLong();

                    SAServiceDescription description = null;
                    if (parcel.readInt() != 0) {
                        description = (SAServiceDescription) SAServiceDescription.CREATOR.createFromParcel(parcel);
                    }
                    // This long sits between the two flagged parcelables, so moving it would shift
                    // both of them.
                    long accessoryId = parcel.readLong();

                    ResultReceiver receiver = null;
                    if (parcel.readInt() != 0) {
                        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }
                    // The method is void, so the reply is only the no-exception header.
                    initiateCapabilityExchange(clientId, description, accessoryId, receiver);
                    reply.writeNoException();
                    return true;
                }

                case 9: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    boolean result = tearFrameworkConnection(clientId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 10: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    boolean result = closeServiceConnection(clientId, name);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 11: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    long accessoryId = parcel.readLong();
                    List services = getServicesSupported(clientId, accessoryId);
                    reply.writeNoException();
                    reply.writeTypedList(services);
                    return true;
                }

                case 12: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();

                    ResultReceiver receiver = null;
                    if (parcel.readInt() != 0) {
                        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }
                    boolean result = registerConnectionEventListener(clientId, name, receiver);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 13: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    long connectionId = parcel.readLong();
                    String name = parcel.readString();
                    // createByteArray returns a new array, or null when the sender wrote a null
                    // array.
                    byte data[] = parcel.createByteArray();
                    // offset and length are passed on as read; nothing here checks them against
                    // the array's length.
                    int offset = parcel.readInt();
                    int length = parcel.readInt();
                    boolean result = write(clientId, connectionId, name, data, offset, length);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 14: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();

                    String name = parcel.readString();
                    SAServiceDescription description = getServiceDescription(clientId, name);
                    reply.writeNoException();
                    if (description != null) {
                        reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        description.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 15: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    SAServiceChannelDescription channelDescription = null;
                    if (parcel.readInt() != 0) {
                        channelDescription = (SAServiceChannelDescription) SAServiceChannelDescription.CREATOR.createFromParcel(parcel);
                    }
                    // The returned long is written back unchanged, with no presence flag.
                    long channelId = retrieveChannel(clientId, name, channelDescription);
                    reply.writeNoException();
                    reply.writeLong(channelId);
                    return true;
                }

                case 16: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    List channels = getChannelsSupported(clientId, name);
                    reply.writeNoException();
                    reply.writeTypedList(channels);
                    return true;
                }

                case 17: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    long connectionId = parcel.readLong();
                    String first = parcel.readString();
                    String second = parcel.readString();

                    // Any nonzero int is read as true.
                    boolean flag = parcel.readInt() != 0 ? true : false;
                    ArrayList<String> names = parcel.createStringArrayList();
                    // Each element is rebuilt with ResultReceiver.CREATOR.
                    List<ResultReceiver> receivers = parcel.createTypedArrayList(ResultReceiver.CREATOR);
                    ResultReceiver receiver = null;
                    if (parcel.readInt() != 0) {
                        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }
                    String result = serviceConnectionResponse(clientId, connectionId, first, second, flag, names, receivers, receiver);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case 18: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    long connectionId = parcel.readLong();
                    String first = parcel.readString();
                    String second = parcel.readString();
                    ResultReceiver receiver = null;
                    // In this code the optional receiver is read before the lists, the reverse of
                    // code 17.
                    if (parcel.readInt() != 0) {
                        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }
                    ArrayList<String> names = parcel.createStringArrayList();
                    List<ResultReceiver> receivers = parcel.createTypedArrayList(ResultReceiver.CREATOR);
                    ResultReceiver callback = null;
                    // This is a second, separate flag for the trailing callback; each optional
                    // receiver carries its own flag.
                    if (parcel.readInt() != 0) {
                        callback = ResultReceiver.CREATOR.createFromParcel(parcel);
                    }
                    boolean result = createServiceConnection(clientId, connectionId, first, second,
                            receiver, names, receivers, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 19: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    int error = getLastError(clientId);
                    reply.writeNoException();
                    reply.writeInt(error);
                    return true;
                }

                case 20: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String name = parcel.readString();
                    String packageName = getPackageName(clientId, name);
                    reply.writeNoException();
                    reply.writeString(packageName);
                    return true;
                }

                case 21: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    // readStrongBinder gives the sender's binder, which asInterface wraps; a null
                    // binder yields a null callback.
                    DeathCallback deathcallback = DeathCallback.Stub.asInterface(parcel.readStrongBinder());
                    registerDeathCallback(deathcallback);
                    reply.writeNoException();
                    return true;
                }

                case 22: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    String first = parcel.readString();
                    String second = parcel.readString();
                    String third = parcel.readString();
                    long value = parcel.readLong();
                    // Declared without a value; both branches below assign it before use.
                    ResultReceiver receiver;
                    if (parcel.readInt() != 0) {
                        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                    } else {
                        receiver = null;
                    }
                    boolean result = sendAppAuthenticateRequest(clientId, first, second, third, value, receiver);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case 23: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();

                    SAServiceDescriptionV2 descriptionV2 = null;
                    if (parcel.readInt() != 0) {
                        // Rebuilt with the V2 creator, not SAServiceDescription's.
                        descriptionV2 = (SAServiceDescriptionV2) SAServiceDescriptionV2.CREATOR.createFromParcel(parcel);
                    }
                    String result = registerComponentExt(clientId, descriptionV2);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case 24: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    List devices = getSupportedDevicesV2(clientId);
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                }

                case 25: {
                    parcel.enforceInterface("com.samsung.accessory.api.ISAFrameworkManager");
                    long clientId = parcel.readLong();
                    ResultReceiver callback = getClientCallback(clientId);
                    reply.writeNoException();
                    // Same presence-flag convention as codes 2 and 14.
                    if (callback != null) {
                        reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        callback.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, parcel, reply, flags);
        }
    }
}
