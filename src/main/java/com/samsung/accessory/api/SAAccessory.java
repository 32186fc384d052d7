/*
 * Holds one accessory's description rebuilt from a Parcel, plus transfer-size settings that are
 * not part of that parcel form. The Parcel constructor and writeToParcel must keep the same field
 * order. Both include the extra info string only when VersionInfo.getVersion() is at least 0x47.
 * The size fields start at fixed defaults and change through setters that fall back to those
 * defaults on out-of-range input. Loading the class installs an AccessoryFactory into
 * AccessoryFactoryHolder and creates CREATOR.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sdk.accessory.AccessoryFactoryHolder;

import java.util.ArrayList;
import java.util.List;

public class SAAccessory
        implements Parcelable {

    /**
     * Reads the fields in writeToParcel's order. Role values above 2 and state values above 6 are
     * stored as 0: a role of 5 becomes 0, while a role of 2 is kept.
     */
    SAAccessory(Parcel parcel) {
        services = new ArrayList();
        accessoryId = parcel.readLong();
        name = parcel.readString();
        address = parcel.readString();
        parcel.readList(services, SAServiceDescription.class.getClassLoader());
        int roleValue = parcel.readInt();
        if (roleValue > 2) {
            role = 0;
        } else {
            role = roleValue;
        }
        type = parcel.readInt();
        int stateValue = parcel.readInt();
        if (stateValue > 6) {
            state = 0;
        } else {
            state = stateValue;
        }
        vendor = parcel.readString();
        product = parcel.readString();
        // These three values are not in the parcel. They start at these defaults and are changed
        // later only through the setters.
        ssduSize = 65529;
        spduSize = 1048576;
        encryptionPadding = 0;
        if (VersionInfo.getVersion() >= 0x47) {
            extraInfo = parcel.readString();
        }
    }

    final int getType() {
        return type;
    }

    /**
     * Zero or negative input restores the default: setSpduSize(0) gives 1048576, while
     * setSpduSize(512) gives 512.
     */
    final void setSpduSize(int size) {
        if (size <= 0) {
            spduSize = 1048576;
            return;
        } else {
            spduSize = size;
            return;
        }
    }

    final long getAccessoryId() {
        return accessoryId;
    }

    /**
     * Same rule as setSpduSize, with 65529 as the default.
     */
    final void setSsduSize(int size) {
        if (size <= 0) {
            ssduSize = 65529;
            return;
        } else {
            ssduSize = size;
            return;
        }
    }

    final String getName() {
        return name;
    }

    /**
     * Negative padding becomes 0; zero and positive values are kept as given.
     */
    final void setEncryptionPadding(int padding) {
        if (padding < 0) {
            encryptionPadding = 0;
            return;
        } else {
            encryptionPadding = padding;
            return;
        }
    }

    final String getAddress() {
        return address;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal list itself, so any change a caller makes shows up in this object.
     */
    final List getServices() {
        return services;
    }

    final String getVendor() {
        return vendor;
    }

    final String getExtraInfo() {
        return extraInfo;
    }

    final String getProduct() {
        return product;
    }

    final int getSpduSize() {
        return spduSize;
    }

    final int getSsduSize() {
        return ssduSize;
    }

    final int getEncryptionPadding() {
        return encryptionPadding;
    }

    // Uses the local service list when present, otherwise asks the framework for it
    final List getSupportedServices() {
        List list = null;
        if (services != null) {
            list = services;
        } else {
            try {
                FrameworkSession session = ((SAAdapter) null).getFrameworkProxy();
                // The remote query needs both a session and its manager. If either is missing, or
                // the call throws RemoteException, the method returns null.
                if (session != null && session.getManager() != null)
                    list = session.getManager().getServicesSupported(session.getSessionId(), accessoryId);
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Used for logging. The extra info string is left out.
     */
    public String toString() {
        return "ID " + accessoryId
                + "Name " + name + "Address " + address
                + "List" + services.toString()
                + "Role " + role
                + "Type " + type
                + "State " + state
                + " Vendor :" + vendor
                + " Product :" + product
                + " SSDU Sizs :" + ssduSize
                + " SPDU Size :" + spduSize
                + " Encryption Padding :" + encryptionPadding;
    }

    /**
     * Writes only the parcel-backed fields. SSDU size, SPDU size and padding are omitted here;
     * SAAccessoryV2 appends them after this data.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(accessoryId);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeList(services);
        parcel.writeInt(role);
        parcel.writeInt(type);
        parcel.writeInt(state);
        parcel.writeString(vendor);
        parcel.writeString(product);
        if (VersionInfo.getVersion() >= 0x47)
            parcel.writeString(extraInfo);
    }

    public static final android.os.Parcelable.Creator CREATOR;
    private long accessoryId;
    private String address;
    private String extraInfo;
    private int encryptionPadding;
    private int spduSize;
    private int ssduSize;
    private List services;
    private String name;
    private String product;
    private int role;
    private int state;
    private int type;
    private String vendor;

    static {
        // Runs once when the class is initialised, so the factory is set before any SAAccessory is
        // created.
        AccessoryFactoryHolder.factory = new AccessoryFactory();
        CREATOR = new SAAccessoryCreator();
    }
}
