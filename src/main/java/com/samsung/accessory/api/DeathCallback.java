/*
 * Defines a Binder callback that lets a remote side ask for an app name, along with the Stub that
 * serves it. asInterface hands back the local Stub when the binder belongs to this process;
 * otherwise it wraps the binder in DeathCallbackProxy. onTransact turns transaction code 1 into a
 * getAppName call.
 */
package com.samsung.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeathCallback extends IInterface {

    public abstract String getAppName()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements DeathCallback
    {

        /**
         * A null binder gives null. The local object is found only because the Stub constructor
         * attached itself under this same descriptor.
         */
        public static DeathCallback asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iinterface = obj.queryLocalInterface("com.samsung.accessory.api.DeathCallback");
            if(iinterface != null && (iinterface instanceof DeathCallback))
                return (DeathCallback)iinterface;
            else
                return new DeathCallbackProxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION is the standard interface-descriptor query, answered with the
         * descriptor string and no header. Unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.samsung.accessory.api.DeathCallback");
                return true;

            case 1:
                // Rejects a request whose interface token is not this descriptor, before the
                // implementation is called.
                parcel.enforceInterface("com.samsung.accessory.api.DeathCallback");
                String appName = getAppName();
                // The no-exception header must come before the string, because the reading side
                // checks for an exception first.
                reply.writeNoException();
                reply.writeString(appName);
                return true;
            }
            return super.onTransact(code, parcel, reply, flags);
        }

        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // returns it directly to callers in the same process.
            attachInterface(this, "com.samsung.accessory.api.DeathCallback");
        }
    }
}
