package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.Spinner;

/**
 * Despite the name, a click listener that opens the favorites sort spinner.
 */
final class FavoritesSortSpinnerFocusListener implements View.OnClickListener {
	final FavoritesTabActivity activity;

	FavoritesSortSpinnerFocusListener(FavoritesTabActivity a) {
		activity = a;
	}

	public final void onClick(View v) {
		Spinner mySpinner = (Spinner) activity
		.findViewById(R.id.favorites_sort);
		mySpinner.performClick();
		mySpinner.bringToFront();
	}
}
