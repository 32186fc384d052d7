// Stand-in for the accessory SDK's Parcelable.Creator of SAAccessory.
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

class SAAccessoryCreator implements Parcelable.Creator<SAAccessory> {
	public SAAccessory createFromParcel(Parcel in) {
		return new SAAccessory(in);
	}

	public SAAccessory[] newArray(int size) {
		return new SAAccessory[size];
	}
}
