/*
 * When a row of the merchant_more list is tapped, takes the MerchantLocation at that position and
 * makes it the tab's current merchant. It then shows the progress indicator and opens that
 * location.
 */
package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalverix.freedomdeals.objects.MerchantLocation;

final class MerchantMoreItemClickListener implements AdapterView.OnItemClickListener {
	final AccessTabActivity tabActivity;

	MerchantMoreItemClickListener(AccessTabActivity a) {
		tabActivity = a;
	}

	public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

		// The item is read from the adapter of the view found by id, not from the AdapterView
		// passed in.
		MerchantLocation location = (MerchantLocation) ((ListView) tabActivity
				.findViewById(R.id.merchant_more))
				.getAdapter().getItem(arg2);

		tabActivity.merchant = location;
		AccessActivity.showProgress(tabActivity, true);
		tabActivity.showSelectedLocation();
	}
}
