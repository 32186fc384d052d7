/*
 * Closes the map and hands the merchant shown in the popup back to the caller. The merchant's
 * location identifier is put as a string extra on the map activity's own intent, which is returned
 * with RESULT_REFRESH. Nothing happens when the id matches no offer.
 */
package com.dalverix.freedomdeals.activities;

import android.view.View;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;

final class MerchantDetailsClickListener implements View.OnClickListener {
	final MerchantOverlay overlay;
	final AccessMapActivity mapActivity;

	MerchantDetailsClickListener(final MerchantOverlay myOverlay, final AccessMapActivity mapParent) {
		super();
		this.overlay = myOverlay;
		this.mapActivity = mapParent;
	}

	@Override
	public final void onClick(final View view) {
    	final String merchantId = ((TextView)overlay.popupView.findViewById(R.id.merchant_id)).getText().toString();
		final com.dalverix.freedomdeals.objects.MerchantLocation merchant = overlay.mapActivity.findMerchantById(merchantId);
		if (merchant != null) {
			overlay.mapActivity.getIntent().putExtra("merchantid", ""+merchant.locationIdentifier);
	    	overlay.mapActivity.setResult(AccessMapActivity.RESULT_REFRESH, overlay.mapActivity.getIntent());
	    	overlay.mapActivity.finish();
		}
	}
}
