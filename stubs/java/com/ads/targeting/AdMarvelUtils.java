// Stand-in for the AdMarvel ad SDK's targeting helper (com.ads.targeting.AdMarvelUtils): no ad
// server here; the targeting values are kept for the ads the app would request.
package com.ads.targeting;

import java.util.HashMap;
import java.util.Map;

public final class AdMarvelUtils {
	/** Targeting key/value pairs set so far. */
	public static final Map<String, String> targetingParams = new HashMap<String, String>();

	private AdMarvelUtils() {
	}

	public static synchronized void setTargetingParam(String key, String value) {
		targetingParams.put(key, value);
	}
}
