/*
 * Builds the search options screen and wires its views to the activity's listeners. It then
 * applies two optional intent extras: a Location, which is reverse geocoded and written into the
 * location field, and a search radius, which selects the matching spinner entry. Finally it
 * reloads recent locations and runs the activity's click handling for the current location button
 * as if it were tapped.
 */
package com.dalverix.freedomdeals.activities;

import android.location.Location;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalverix.freedomdeals.R;

final class SearchSetup implements Runnable {

	final SearchActivity activity;

	SearchSetup(final SearchActivity searchActivity) {
		activity = searchActivity;
	}

	public void run() {
		activity.setContentView(R.layout.search_options);
		activity.locationEdit = ((EditText) activity
				.findViewById(R.id.current_location_edit));
		activity.locationEdit.setOnFocusChangeListener(activity);
		// The watcher is attached before the extras are applied, so the setText below updates the
		// button label and get-deals button through it.
		activity.locationEdit.addTextChangedListener(activity.locationWatcher);
		activity.findViewById(R.id.current_location_button)
				.setOnClickListener(activity);
		activity.findViewById(R.id.get_gps_button).setOnClickListener(
				activity);
		activity.findViewById(R.id.recent_locations_button).setOnClickListener(
				activity);
		activity.findViewById(R.id.get_deals_button).setOnClickListener(
				activity);
		activity.findViewById(R.id.toplogo).setOnClickListener(activity);
		((Spinner) activity.findViewById(R.id.search_offertype_spinner))
				.setOnItemSelectedListener(activity);

		if (activity.getIntent().getExtras() != null) {

			if (activity.getIntent().getExtras()
					.containsKey("Access.SearchActivity.LATEST_LOCATION")) {
				activity.currentLocation = (Location) (activity.getIntent()
						.getExtras()
						.get("Access.SearchActivity.LATEST_LOCATION"));
				activity.reverseGeocodeLocation();
				((EditText) activity.findViewById(R.id.current_location_edit))
						.setText(activity.currentLocationName);
			}

			if (activity.getIntent().getExtras()
					.containsKey("Access.SearchActivity.SEARCH_RADIUS")) {
				// The extra has to be an Integer; any other type throws ClassCastException here.
				activity.searchRadius = (Integer) (activity.getIntent()
						.getExtras().get("Access.SearchActivity.SEARCH_RADIUS"));

				String[] radiusChoices = activity.getResources()
						.getStringArray(R.array.radius_entries);

				for (int i = 0; i < radiusChoices.length; i++) {
					// An entry is matched by its first space-separated word as an integer, e.g.
					// one starting with 25 for radius 25; with no match the spinner keeps its
					// selection.
					if (Integer.parseInt(radiusChoices[i].split(" ")[0]) == activity.searchRadius) {
						((Spinner) activity
								.findViewById(R.id.search_radius_spinner))
								.setSelection(i);
						break;
					}
				}
			}
		}

		// Cleared first so a list from an earlier setup is not carried over.
		activity.recentLocations = null;
		activity.loadRecentLocations();

		activity.onClick(activity
				.findViewById(R.id.current_location_button));
	}
}
