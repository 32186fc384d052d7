package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.Spinner;

/**
 * Set on the sort button on the way back to the list; opens the favorites sort spinner.
 */
final class FavoritesSortSpinnerReopener implements View.OnClickListener {
	final FavoritesTabActivity activity;

	FavoritesSortSpinnerReopener(FavoritesTabActivity a) {
		activity = a;
	}

	public final void onClick(View v) {
		Spinner mySpinner = (Spinner) activity
		.findViewById(R.id.favorites_sort);
		mySpinner.performClick();
		mySpinner.bringToFront();
	}
}
