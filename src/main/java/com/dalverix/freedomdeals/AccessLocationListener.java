package com.dalverix.freedomdeals;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.NetworkRequest;

/**
 * Turns each location fix into a fresh merchant list request for the new position.
 */
final class AccessLocationListener implements LocationListener {
	final AccessActivity activity;

	AccessLocationListener(AccessActivity a) {
		activity = a;
	}

	public final void onLocationChanged(Location l) {
		Log.e("AccessActivity", "locationChanged");

		// Location info is updated before the instance check, so it happens even when no instance
		// exists yet.
		AccessActivity.updateLocationInformation(activity, l);
		if (AccessActivity.instance != null) {

			Log.e("AccessActivity", "locationChanged 2");

			// when location is reported request new merchant list bound to the
			// new location
			activity.lastLocation = l;
			activity.gpsLocation = l;
			activity.networkLocation = l;

			float lat = (float) l.getLatitude();
			float lng = (float) l.getLongitude();
			int rad = AccessActivity.instance.radius;
			DataBag dB = new DataBag();
			dB.put(Float.valueOf(lat), "latitude");
			dB.put(Float.valueOf(lng), "longitude");
			dB.put(Integer.valueOf(rad), "radius");
			// Asks for the first page of 20 merchants, starting at offset 0, across all categories
			// ("-1").
			dB.put(Integer.valueOf(20), "length");
			dB.put(Integer.valueOf(0), "offset");
			dB.put("-1", "cat");
			// The request is sent only for a signed-in member holding an access token.
			if (activity.member != null && activity.oauthToken != null) {
				NetworkRequest d1 = NetworkRequest.create(activity);
				d1.send(4, dB);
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
