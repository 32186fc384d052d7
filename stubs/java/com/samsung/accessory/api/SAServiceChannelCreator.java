// Stand-in for the accessory SDK's Parcelable.Creator of SAServiceChannel: reads what
// SAServiceChannel.writeToParcel writes (encrypted, reliable, channel id).
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

class SAServiceChannelCreator implements Parcelable.Creator<SAServiceChannel> {
	public SAServiceChannel createFromParcel(Parcel in) {
		boolean encrypted = in.readByte() != 0;
		boolean reliable = in.readByte() != 0;
		return new SAServiceChannel(encrypted, reliable, in.readLong());
	}

	public SAServiceChannel[] newArray(int size) {
		return new SAServiceChannel[size];
	}
}
