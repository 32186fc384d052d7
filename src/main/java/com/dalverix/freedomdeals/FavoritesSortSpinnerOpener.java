/*
 * Opens the favorites sort spinner through a simulated click and brings it to the front, the same
 * steps as FavoritesSortSpinnerClickListener.
 */
package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.Spinner;

final class FavoritesSortSpinnerOpener implements View.OnClickListener {
	final FavoritesTabActivity activity;

	FavoritesSortSpinnerOpener(FavoritesTabActivity a) {
		activity = a;
	}

	public final void onClick(View v) {
	   final Spinner mySpinner = (Spinner) activity
		.findViewById(R.id.favorites_sort);
	     mySpinner.performClick();
	     mySpinner.bringToFront();
	}
}
