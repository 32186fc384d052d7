/*
 * Empties the search field, hides the keyboard and cancels the dialog; cancel, unlike dismiss,
 * also fires any cancel listener set on that dialog.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ClearButtonClickListener implements View.OnClickListener {
	final AccessMapActivity mapActivity;
	final EditText searchEdit;
	final Dialog dialog;

	ClearButtonClickListener(final AccessMapActivity map, final EditText searchText, final Dialog theDialog) {
		super();
		this.mapActivity = map;
		this.searchEdit = searchText;
		this.dialog = theDialog;
	}
	
	@Override
	public final void onClick(final View view) {
		searchEdit.setText("");
		InputMethodManager imm = (InputMethodManager)mapActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		
		dialog.cancel();
	}

}
