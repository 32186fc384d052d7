// Stand-in for Google Maps v1's MapActivity (com.google.android.maps): an Activity that may host a
// MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
