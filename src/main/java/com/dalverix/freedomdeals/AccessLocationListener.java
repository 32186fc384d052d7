/*
 * Handles each location fix from the platform. It first passes the fix to
 * AccessActivity.updateLocationInformation. Then, while an AccessActivity instance exists, it
 * stores the fix as the activity's last, GPS and network location and asks for merchants around
 * it. The radius for that request comes from the static instance rather than the held activity.
 * The request goes out only when both a member and an OAuth token are present. The provider
 * enable, disable and status callbacks do nothing.
 */
package com.dalverix.freedomdeals;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.NetworkRequest;

final class AccessLocationListener implements LocationListener {
	final AccessActivity activity;

	AccessLocationListener(AccessActivity a) {
		activity = a;
	}

	public final void onLocationChanged(Location location) {
		Log.e("AccessActivity", "locationChanged");

		AccessActivity.updateLocationInformation(activity, location);
		if (AccessActivity.instance != null) {

			Log.e("AccessActivity", "locationChanged 2");

			// when location is reported request new merchant list bound to the
			// new location
			activity.lastLocation = location;
			activity.gpsLocation = location;
			activity.networkLocation = location;

			// The coordinates are narrowed from double to float before they go into the request.
			float lat = (float) location.getLatitude();
			float lng = (float) location.getLongitude();
			int radius = AccessActivity.instance.radius;
			DataBag bag = new DataBag();
			bag.put(Float.valueOf(lat), "latitude");
			bag.put(Float.valueOf(lng), "longitude");
			bag.put(Integer.valueOf(radius), "radius");
			// Page size 20 from offset 0, so each new fix restarts the list at its first entry.
			bag.put(Integer.valueOf(20), "length");
			bag.put(Integer.valueOf(0), "offset");
			bag.put("-1", "cat");
			// Without a member or a token, the fix is still stored above but no request is sent.
			if (activity.member != null && activity.oauthToken != null) {
				NetworkRequest request = NetworkRequest.create(activity);
				request.send(4, bag);
			}
		}
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
