package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.objects.FavoriteMerchant;

import java.util.Comparator;

/**
 * Orders favorite merchants by the sort order picked in the favorites_sort spinner; the order is
 * the position in R.array.sort_orders: 0 distance (nearest first), 1 name, 2 date added (newest
 * first).
 */
public final class DealComparator implements Comparator {
	final int order;

	public DealComparator(int order) {
		this.order = order;
	}

	public final int compare(Object a, Object b) {
		FavoriteMerchant f1 = (FavoriteMerchant) a;
		FavoriteMerchant f2 = (FavoriteMerchant) b;
		switch (order) {
		case 1:
			return text(f1.merchant.locationName).compareToIgnoreCase(text(f2.merchant.locationName));
		case 2:
			return Long.compare(time(f2), time(f1));
		default:
			return Float.compare(distance(f1), distance(f2));
		}
	}

	// A missing or unparsable distance sorts last.
	private static float distance(FavoriteMerchant f) {
		try {
			return Float.parseFloat(f.merchant.distance);
		} catch (Exception e) {
			return Float.MAX_VALUE;
		}
	}

	private static long time(FavoriteMerchant f) {
		return f.favoriteDate == null ? 0 : f.favoriteDate.getTime();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
