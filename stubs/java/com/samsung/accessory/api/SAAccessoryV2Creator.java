// Stand-in for the accessory SDK's Parcelable.Creator of SAAccessoryV2: reads what
// SAAccessoryV2.writeToParcel writes (version string, the SAAccessory, then SSDU size, SPDU size
// and encryption padding).
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

class SAAccessoryV2Creator implements Parcelable.Creator<SAAccessoryV2> {
	public SAAccessoryV2 createFromParcel(Parcel in) {
		in.readString();
		SAAccessory accessory = new SAAccessory(in);
		accessory.setSsduSize(in.readInt());
		accessory.setSpduSize(in.readInt());
		accessory.setEncryptionPadding(in.readInt());
		return new SAAccessoryV2(accessory);
	}

	public SAAccessoryV2[] newArray(int size) {
		return new SAAccessoryV2[size];
	}
}
