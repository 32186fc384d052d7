// Stand-in for the accessory SDK's description of a service channel as it crosses the binder; the
// fragments read none of its contents.
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SAServiceChannelDescription implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SAServiceChannelDescription>() {
		public SAServiceChannelDescription createFromParcel(Parcel in) {
			return new SAServiceChannelDescription();
		}

		public SAServiceChannelDescription[] newArray(int size) {
			return new SAServiceChannelDescription[size];
		}
	};
}
