/*
 * Mirrors every edit of the location field into the activity's currentLocationName and the current
 * location button's label, and enables the get-deals button only while the text is non-empty.
 */
package com.dalverix.freedomdeals.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.dalverix.freedomdeals.R;

final class LocationTextWatcher implements TextWatcher {

	final SearchActivity activity;

	LocationTextWatcher(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	public void afterTextChanged(final Editable s) {
		// Set on every change, including text set by code such as SearchSetup's setText, not only
		// typing.
		activity.zipSearchTracked = true;

		activity.currentLocationName = s.toString();
		((Button)activity.findViewById(R.id.current_location_button)).setText(activity.getString(R.string.current_location) + ": " + s);

		if (activity.currentLocationName.length() > 0) {
			activity.findViewById(R.id.get_deals_button).setEnabled(true);
		} else {
			activity.findViewById(R.id.get_deals_button).setEnabled(false);
		}
	}

	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

}
