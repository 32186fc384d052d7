package com.samsung.accessory.api;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract a client implements so the framework can call back into it, for example to learn
 * which app owns the callback.
 */
public interface DeathCallback extends IInterface {

    public abstract String getAppName()
        throws RemoteException;
}
