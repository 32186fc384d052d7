package com.dalverix.freedomdeals.sap;

import com.dalverix.freedomdeals.objects.MerchantLocation;

import java.util.Comparator;

/**
 * Basic comparator to compare the float distance values of two merchant locations.
 */
public final class FloatValueComparator implements Comparator {
	public final int compare(Object a, Object b) {
		float tempA = Float.parseFloat(((MerchantLocation) a).distance);
		float tempB = Float.parseFloat(((MerchantLocation) b).distance);
		// Sorts ascending by distance; equal distances compare as 0. The distance string must
		// parse as a float or this throws.
		return (tempA > tempB ? 1 : (tempB > tempA ? -1 : 0));
	}
}
