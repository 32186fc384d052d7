/*
 * Pairs a merchant with the date it became a favorite, a redeem count and its coupons. It flattens
 * them into a DataBag of maps, strings and coupon bundles and rebuilds them the same way.
 */
package com.dalverix.freedomdeals.objects;

import com.dalverix.freedomdeals.net.DataBag;

import java.util.ArrayList;
import java.util.Date;

public final class FavoriteMerchant {

	public MerchantLocation merchant;
	public Date favoriteDate;
	public int redeemCount;
	/**
	 * Holds Coupon objects; toBundle casts each element to Coupon.
	 */
	public ArrayList coupons;

	public FavoriteMerchant() {
		merchant = null;
		favoriteDate = null;
		redeemCount = 0;
		coupons = new ArrayList();
	}

	// Method to condense ArrayList and Date into simple DataBag objects
	public final DataBag toBundle() {
		DataBag data = new DataBag();

		if (merchant != null) {
			data.put(merchant.toMap(), "merchant");
		}

		if (favoriteDate != null) {
			data.put(favoriteDate, "favoriteDate");

		}

		// Each coupon becomes its own DataBag. The list is stored only when non-empty, and
		// fromBundle treats a missing list as no coupons.
		ArrayList couponData = new ArrayList();

		for (int i = 0; i < coupons.size(); ++i) {
			couponData.add(((Coupon) coupons.get(i)).toBundle());
		}

		if (couponData.size() > 0) {
			data.put(couponData, "coupons");
		}

		data.put("" + redeemCount, "redeemCount");
		return data;
	}

	// Method to convert DataBag into ArrayList and similar objects
	public final void fromBundle(DataBag in) {
		// Recreate complex objects here, simple values get copied as is
		merchant = new MerchantLocation();
		merchant.fromMap((DataBag) in.fetch("merchant"));
		favoriteDate = (Date) in.fetch("favoriteDate");
		// Always written by toBundle. A bundle without this key makes parseInt throw.
		redeemCount = Integer.parseInt((String) in.fetch("redeemCount"));

		ArrayList couponData = (ArrayList) in.fetch("coupons");

		// Replaced rather than appended to, so calling this method twice does not duplicate
		// coupons.
		coupons = new ArrayList();

		if (couponData != null) {
			for (int i = 0; i < couponData.size(); ++i) {
				DataBag entry = (DataBag) couponData.get(i);
				Coupon temp = new Coupon();
				temp.fromBundle(entry);
				coupons.add(temp);
			}
		}
	}
}
