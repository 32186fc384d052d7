/*
 * Starts a new keyword search on the map. It clears the shown markers, stores the typed keyword on
 * the map activity and asks for offers. It then empties the field, hides the keyboard and
 * dismisses the dialog.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.google.android.maps.MapView;

import java.util.List;

final class SearchButtonClickListener implements View.OnClickListener {
	final AccessMapActivity mapActivity;
	final EditText searchEdit;
	final Dialog dialog;

	SearchButtonClickListener(final AccessMapActivity map, final EditText searchText, final Dialog theDialog) {
		super();
		this.mapActivity = map;
		this.searchEdit = searchText;
		this.dialog = theDialog;
	}
	
	@Override
	public final void onClick(final View view) {
		MapView map = (MapView) mapActivity.findViewById(R.id.mapview);
		List mapOverlays = map.getOverlays();
		// Popups are child views added to the MapView, not overlays, so each MerchantOverlay must
		// hide its own popup before the overlay list is cleared.
		for (Object o : mapOverlays) {
			if (o instanceof MerchantOverlay) {
				((MerchantOverlay)o).hidePopup();
			}
		}
		map.getOverlays().clear();
		// markers is the item store MerchantOverlay reads from, so it is cleared together with the
		// overlays.
		mapActivity.markers.clear();
		map.invalidate();
    	// The keyword is read before the field is emptied below; reversing these steps would
    	// search for an empty string.
    	mapActivity.searchKeyword = searchEdit.getText().toString();
    	AccessActivity.instance.pagesLoaded = 0;
		mapActivity.requestOffers();
		searchEdit.setText("");
		InputMethodManager imm = (InputMethodManager)mapActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		
		dialog.dismiss();
	}
}
