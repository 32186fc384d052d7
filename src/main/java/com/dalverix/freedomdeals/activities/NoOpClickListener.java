/*
 * Click listener that ignores clicks; MerchantOverlay sets it on its popup so taps on the popup
 * are consumed.
 */
package com.dalverix.freedomdeals.activities;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final MerchantOverlay overlay;

	NoOpClickListener(final MerchantOverlay myOverlay) {
		super();
		this.overlay = myOverlay;
	}

	@Override
	public final void onClick(final View view) {
		// do nothing
	}
}
