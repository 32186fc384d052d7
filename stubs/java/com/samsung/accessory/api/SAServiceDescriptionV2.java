// Stand-in for the accessory SDK's service description for newer frameworks: a version string,
// then the SAServiceDescription.
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SAServiceDescriptionV2 implements Parcelable {
	private final SAServiceDescription description;

	SAServiceDescriptionV2(SAServiceDescription description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString("2.1.11");
		description.writeToParcel(out, flags);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SAServiceDescriptionV2>() {
		public SAServiceDescriptionV2 createFromParcel(Parcel in) {
			in.readString();
			return new SAServiceDescriptionV2(new SAServiceDescription(in));
		}

		public SAServiceDescriptionV2[] newArray(int size) {
			return new SAServiceDescriptionV2[size];
		}
	};
}
