/*
 * Click handler that opens the favorites sort spinner's dropdown as if the spinner itself were
 * tapped, then raises it above its sibling views.
 */
package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.Spinner;

final class FavoritesSortSpinnerClickListener implements View.OnClickListener {
	final FavoritesTabActivity activity;

	FavoritesSortSpinnerClickListener(FavoritesTabActivity a) {
		activity = a;
	}

	public final void onClick(View v) {
		Spinner favoritesSort = (Spinner) activity
		.findViewById(R.id.favorites_sort);
		favoritesSort.performClick();
		favoritesSort.bringToFront();
	}
}
