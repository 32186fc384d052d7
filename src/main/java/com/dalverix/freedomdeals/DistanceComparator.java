/*
 * Orders MerchantLocation objects by their distance strings parsed as floats, nearest first, for
 * use with a raw Comparator sort.
 */
package com.dalverix.freedomdeals;

import java.util.Comparator;

import com.dalverix.freedomdeals.objects.MerchantLocation;

final class DistanceComparator implements Comparator {
	final AccessActivity activity;
	
	DistanceComparator(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override 
	public final int compare(Object o1, Object o2) {
		MerchantLocation l1 = (MerchantLocation)o1;
		MerchantLocation l2 = (MerchantLocation)o2;
		
		// A non-numeric distance throws NumberFormatException and a null one NullPointerException,
		// which aborts the sort.
		float dist1 = Float.parseFloat(l1.distance);
		float dist2 = Float.parseFloat(l2.distance);
		
		// For distances 2.5 and 1.0 this returns 1; equal distances return 0.
		return ((dist1 > dist2) ? 1 : ((dist2 > dist1) ? -1 : 0));
	}
}
