/*
 * Wraps an SAAccessory so that its parcel form also carries the transfer settings. It writes a
 * fixed version string, then the accessory's own fields, then the SSDU size, SPDU size and
 * encryption padding as ints.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SAAccessoryV2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SAAccessoryV2Creator();

    private SAAccessory accessory;

    public SAAccessoryV2(SAAccessory accessory) {
        this.accessory = accessory;
    }

    /**
     * @brief Gets the wrapped SAAccessory object
     * @return the wrapped SAAccessory object
     */
    public final SAAccessory getAccessory() {
        return this.accessory; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written even when the accessory is null, in which case it is the only thing written.
        out.writeString("2.1.11");
        if(accessory != null) {
            accessory.writeToParcel(out, flags);
            out.writeInt(accessory.getSsduSize());
            out.writeInt(accessory.getSpduSize());
            out.writeInt(accessory.getEncryptionPadding());
        } else {
            Log.e("SAAccessoryV2", "Write to parcel failed! Accessory instance is null");
        }
    }
}
