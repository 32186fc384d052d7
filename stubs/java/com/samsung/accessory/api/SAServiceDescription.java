// Stand-in for the accessory SDK's description of a service an app or accessory offers (name,
// profile id, role, capability flags, component id, app name, version), as it crosses the binder.
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SAServiceDescription implements Parcelable {
	private final String name;
	private final String profileId;
	private final int role;
	private final long capabilityFlags;
	private final String componentId;
	private final String appName;
	private final int version;

	SAServiceDescription(Parcel in) {
		name = in.readString();
		profileId = in.readString();
		role = in.readInt();
		capabilityFlags = in.readLong();
		componentId = in.readString();
		appName = in.readString();
		version = in.readInt();
	}

	String getName() {
		return name;
	}

	String getProfileId() {
		return profileId;
	}

	int getRole() {
		return role;
	}

	long getCapabilityFlags() {
		return capabilityFlags;
	}

	String getComponentId() {
		return componentId;
	}

	String getAppName() {
		return appName;
	}

	int getVersion() {
		return version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(profileId);
		out.writeInt(role);
		out.writeLong(capabilityFlags);
		out.writeString(componentId);
		out.writeString(appName);
		out.writeInt(version);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SAServiceDescription>() {
		public SAServiceDescription createFromParcel(Parcel in) {
			return new SAServiceDescription(in);
		}

		public SAServiceDescription[] newArray(int size) {
			return new SAServiceDescription[size];
		}
	};
}
