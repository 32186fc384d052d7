/*
 * Opens directions to the merchant shown in the popup. The id is read back from the popup and
 * looked up through the map activity. A maps URL with the destination coordinates is then opened
 * with an ACTION_VIEW intent.
 */
package com.dalverix.freedomdeals.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.utils.CommonUtils;

final class DirectionsClickListener implements View.OnClickListener {
	final MerchantOverlay overlay;
	final AccessMapActivity mapActivity;

	DirectionsClickListener(final MerchantOverlay myOverlay, final AccessMapActivity mapParent) {
		super();
		this.overlay = myOverlay;
		this.mapActivity = mapParent;
	}

	@Override
	public final void onClick(final View view) {
    	final String merchantId = ((TextView)overlay.popupView.findViewById(R.id.merchant_id)).getText().toString();
		final com.dalverix.freedomdeals.objects.MerchantLocation merchant = overlay.mapActivity.findMerchantById(merchantId);
		if (merchant != null) {
			try {
				String from = "";
				// A start point is added as a saddr=lat,lng& prefix only when a network location
				// is known; otherwise only daddr is sent.
				if (AccessActivity.instance.networkLocation != null) {
					from = "saddr=" +AccessActivity.instance.networkLocation.getLatitude()+","+AccessActivity.instance.networkLocation.getLongitude()+"&";
				}
				final String url = "http://maps.google.com/maps?"+from+"daddr="+merchant.latitude+","+merchant.longitude;
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								  Uri.parse(url));
				overlay.mapActivity.startActivity(intent);
			} catch (Exception e) {
				// Any failure, such as no activity being able to view the URL, shows error dialog
				// 115.
				CommonUtils.showErrorDialog(115, overlay.popupView.getContext());
			}
		}
	}
}
