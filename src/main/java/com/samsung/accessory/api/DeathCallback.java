package com.samsung.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract a client implements so the framework can call back into it, for example to learn
 * which app owns the callback.
 */
public interface DeathCallback extends IInterface {

    public abstract String getAppName()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements DeathCallback
    {

        /**
         * A null binder gives null. A binder in the same process is returned directly with no
         * marshalling. A remote one is wrapped in a proxy.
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
         * Transaction 1598968902 is the standard interface-descriptor query, answered with the
         * descriptor string and no header. Unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            case 1598968902: 
                parcel1.writeString("com.samsung.accessory.api.DeathCallback");
                return true;

            case 1: // '\001'
                // Rejects a parcel whose header names a different interface, so a mismatched caller
                // cannot reach getAppName.
                parcel.enforceInterface("com.samsung.accessory.api.DeathCallback");
                String s = getAppName();
                // The exception header must come before the payload, because the proxy reads it first
                // and only then reads the string.
                parcel1.writeNoException();
                parcel1.writeString(s);
                return true;
            }
            return super.onTransact(i, parcel, parcel1, j);
        }

        /**
         * Registering the descriptor is what lets queryLocalInterface find this object within the same
         * process.
         */
        public Stub()
        {
            attachInterface(this, "com.samsung.accessory.api.DeathCallback");
        }
    }
}
