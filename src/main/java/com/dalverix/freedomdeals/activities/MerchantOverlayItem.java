/*
 * Map marker that also carries a merchant id, which MerchantOverlay.onTap writes into the popup so
 * the popup's buttons can look the merchant up.
 */
package com.dalverix.freedomdeals.activities;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

final class MerchantOverlayItem extends OverlayItem {
    private int merchantId;
    final AccessMapActivity mapActivity;
    
    public MerchantOverlayItem(final AccessMapActivity map, final GeoPoint geoPoint, final int id, final String title, final String snippet) {
        super(geoPoint, title, snippet);
        this.merchantId = id;
        this.mapActivity = map;
    }
    
    public final int getMerchantId() {
      return this.merchantId;
   }
}
