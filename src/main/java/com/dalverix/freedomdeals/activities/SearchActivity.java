/*
 * Lets the user choose where and how far to search for deals, then returns the location name, the
 * Location and the radius to the caller as the activity result. The location can come from a GPS
 * fix delivered through onLocationFound, from typed text that is geocoded when the edit box loses
 * focus, or from a recent-locations dialog. onClick drives the flow. Its GPS branch shows a
 * progress dialog that onLocationFound or onLocationUnavailable later dismiss, and the locating flag stops a
 * second request from starting in the meantime. Most steps read or write shared state on
 * AccessActivity.instance, which must be set for those paths.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.LocationSearchListener;
import com.dalverix.freedomdeals.adapters.RecentLocationAdapter;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SearchActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, LocationSearchListener {
	
	/**
	 * Non-null only while a GPS wait dialog is showing; both tab callbacks dismiss it and set it
	 * back to null.
	 */
	private ProgressDialog gpsDialog;
	String currentLocationName;
	Location currentLocation;
	ArrayList<String> recentLocations;
	int searchRadius;
	EditText locationEdit;
	boolean zipSearchTracked = false;
	/**
	 * Set when a GPS search starts and cleared by onLocationFound or onLocationUnavailable, so repeated taps
	 * while waiting do not stack progress dialogs.
	 */
	boolean locating;
	
	
	TextWatcher locationWatcher = new LocationTextWatcher(this);

	// Reads the recent locations in the background.
	final void loadRecentLocations() {
		// Runs LoadRecentLocations as an AsyncTask with two null arguments, so the lookup happens
		// on a background thread.
		new LoadRecentLocations(this).execute(null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SearchSetup searchSetup = new SearchSetup(this);
		Thread setupThread = new Thread(searchSetup);
		setupThread.run();
		
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		if (AccessActivity.instance != null) {
			AccessActivity.instance.showOnUiThread(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Collapses the edit box first. With a null view the geocode step in onFocusChange is
		// skipped, but the button label is still refreshed and the keyboard hidden before any
		// button acts.
		onFocusChange(null, false);
		switch (view.getId()) {
			case R.id.get_gps_button:
				// The timer is scheduled on every tap of this button, even when a search is
				// already running.
				scheduleHideKeyboard();
				if (!locating) {
					locating = true;
				if (AccessActivity.instance != null) {
					AccessActivity.instance.startLocationSearch(this);
				}
				gpsDialog = new ProgressDialog(this);
				String msg = getString(R.string.waiting_for_gps);
		 
				if (msg != null){
					gpsDialog.setMessage(msg);
				}
		 
				gpsDialog.setCancelable(true);
				gpsDialog.setOnCancelListener(new SearchCancelListener(this));
				gpsDialog.show(); 
				}
				return;
	        case R.id.recent_locations_button:
	        	scheduleHideKeyboard();
	        	showDialog(RECENT_LOCATION_DIALOG);
	        	return;
	        case R.id.get_deals_button:
	            Intent data = new Intent();

				data.putExtra("Access.SearchActivity.CURRENT_LOC_STRING", currentLocationName);
				data.putExtra("Access.SearchActivity.CURRENT_LOCATION",currentLocation);
				
				Spinner spinner = (Spinner) findViewById(R.id.search_radius_spinner);
				String radiusStr = (String) spinner.getSelectedItem();
				// Takes the text before the first space as the number, so an item like "25 miles"
				// yields 25. Every spinner item must contain a space, because indexOf returning -1
				// makes substring throw.
				int radius = Integer.parseInt(radiusStr.substring(0, radiusStr.indexOf(" ")).trim());
				data.putExtra("Access.SearchActivity.SEARCH_RADIUS", radius);
				// The result is set before finish so the caller receives the name, the Location
				// and the radius.
				setResult(RESULT_OK, data);
				
				// Recent locations are saved in the background only when the list is non-empty.
				if (recentLocations != null && recentLocations.size() > 0) {
					new SaveRecentLocations(this).execute(null,null); 
				}
	            if (zipSearchTracked) {
		            Analytics.getInstance();
		            Map map = new HashMap<>();
		            map.put("Zip", currentLocationName);
		            FlurryAgent.logEvent("Entered_Zip", map);
	            }
	            finish();
	            return;
	        case R.id.current_location_button:
	        	// Swaps the label button for the edit box and forces the soft keyboard open.
	        	findViewById(R.id.current_location_button).setVisibility(View.GONE);
	        	final EditText editbox = (EditText) findViewById(R.id.current_location_edit);	
	        	editbox.setVisibility(View.VISIBLE);
	        	editbox.requestFocus();
	    		InputMethodManager imeMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	    		imeMgr.showSoftInput(editbox,InputMethodManager.SHOW_FORCED);
	        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	            return;
	    	case R.id.toplogo:
	    		// Marks the shared AccessActivity as restoring, then closes this screen without
	    		// setting a result.
	    		AccessActivity.instance.restoring = true;
	    		finish();
	            return;
        }
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
    	// Only losing focus matters. The edit box is hidden and the button is relabelled with the
    	// current_location string, a colon and whatever text was typed.
    	if (!hasFocus) {
    		
    		EditText locationEditText = (EditText) findViewById(R.id.current_location_edit);
    		Button currentLocationButton = (Button) findViewById(R.id.current_location_button);
    		locationEditText.setVisibility(View.GONE);
    		currentLocationButton.setVisibility(View.VISIBLE);
    	
    		currentLocationButton.setText(getString(R.string.current_location) + ": " + locationEditText.getText());
    		
    		// Geocodes only when the edit box itself lost focus; calls from onClick pass null and
    		// skip this step.
    		if (view != null && view.getId() == R.id.current_location_edit) {
    	    	try {
	    			Geocoder coder = new Geocoder(this);
	    			List<Address> addresses = coder.getFromLocationName(locationEditText.getText().toString(), 1);
	    			// When there is no match, currentLocation keeps its previous value.
	    			if (addresses.size() > 0) {
	    				currentLocation = new Location("location");
	    	    		currentLocation.setLatitude(addresses.get(0).getLatitude());
	    	    		currentLocation.setLongitude(addresses.get(0).getLongitude());
	    			}
	    		} catch (Exception e) {
	    			// A lookup failure, such as an IOException from Geocoder, shows a
	    			// lookup-failed dialog on the AccessActivity instance rather than on this
	    			// activity.
	    			ConfirmDialog confirmDialog = ConfirmDialog.create(AccessActivity.instance, null, getString(R.string.lookup_failed), null, "OK");
	    			confirmDialog.show();
	    			e.printStackTrace();
	    		}
    		}
    	
    		InputMethodManager imeMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imeMgr.hideSoftInputFromWindow(locationEditText.getWindowToken(), 0);
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is rebuilt each time it opens, and clearing it first keeps items from piling
    	// up.
    	menu.clear();
    	menu.add(0, MENU_HELP, 0, R.string.help);
    	menu.add(0, MENU_LOGOUT, 0, R.string.logout);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LOGOUT:
            	finish();
	            AccessActivity.instance.logout();
				break;
            case MENU_HELP:
	            Analytics.getInstance();
	            Analytics.logHelpViewed("App");
            	// The help text is formatted with the app version as its argument.
            	CommonUtils.showMessageDialog(this, getString(R.string.need_help_header), getString(R.string.apphelptext, CommonUtils.getAppVersion(this)));
				break;
        }
    	return true;
    }
    
    @Override
    public final void onLocationFound() {
    	// Takes lastLocation, which must be non-null here because its coordinates are read at
    	// once.
    	currentLocation = AccessActivity.instance.lastLocation;
    	Analytics.getInstance();
    	FlurryAgent.setLocation((float)currentLocation.getLatitude(), (float)currentLocation.getLongitude());
    	// Reverse geocoding must come before setText so the edit box shows the new name; on
    	// failure the box shows the previous name.
    	reverseGeocodeLocation();
    	EditText edit = (EditText) findViewById(R.id.current_location_edit);
    	edit.setText(currentLocationName);
    	if (gpsDialog != null) {
	    	// dismiss can throw IllegalArgumentException when the dialog's window is no longer
	    	// attached. It is caught so the reset below still runs.
	    	try {
	    		gpsDialog.dismiss();
	    	} catch (IllegalArgumentException e) {
	    		e.printStackTrace();
	    	}
	    	gpsDialog = null;
    	}
    	// Clearing locating lets the GPS button start a new search.
    	locating = false;
    }
    
    @Override
    public final void onLocationUnavailable() {
    	if (gpsDialog != null) {
    		try {
    			gpsDialog.dismiss();
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		}
    		gpsDialog = null;
    	}
    	locating = false;
    	// After the wait state is torn down, asks AccessActivity to show its GPS-disabled dialog.
    	AccessActivity.instance.showGpsDisabledDialog(this);
    }
    
	/**
	 * Fills currentLocationName from currentLocation using the first address's locality, or its
	 * postal code when the locality is null or empty. An empty address list makes get(0) throw;
	 * that is caught and the old name stays.
	 */
	final void reverseGeocodeLocation() {
    	try {
			Geocoder coder = new Geocoder(this);
			List<Address> addresses = coder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
			Address ad = addresses.get(0);
			currentLocationName = ad.getLocality();
			if (currentLocationName == null || currentLocationName.length() <= 0) {
				currentLocationName = ad.getPostalCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
    	// onPrepareDialog runs on every showDialog call, unlike onCreateDialog, so the list
    	// adapter is rebuilt from the current recentLocations each time.
    	switch (id) {
    		case RECENT_LOCATION_DIALOG:
    			ListView locationList = (ListView) dialog.findViewById(R.id.recent_location_list);
    	    	RecentLocationAdapter adapter = new RecentLocationAdapter(recentLocations, this);
    	    	locationList.setAdapter(adapter);
    	    	locationList.setOnItemClickListener(adapter);
    			break;
    		default:
    			super.onPrepareDialog(id, dialog);
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
		switch (id) {
	    	case RECENT_LOCATION_DIALOG:
	    		// Built once for RECENT_LOCATION_DIALOG; its list contents are supplied later in
	    		// onPrepareDialog.
	    		dialog = new Dialog(SearchActivity.this, R.style.Recent_Location_Dialog);
	            dialog.setContentView(R.layout.recent_locations_dialog);
	            dialog.setCancelable(true);
	            dialog.setOnDismissListener(new SearchDismissListener(this));
		    	break;
	        default:
	            dialog = super.onCreateDialog(id);
    	}
		return dialog;
    }
    
    /**
     * Schedules a HideKeyboardTask to run once after 5 ms on a new Timer thread; each call creates
     * a separate Timer.
     */
    public final void scheduleHideKeyboard() {
		Timer t = new Timer();
		t.schedule(
		  new HideKeyboardTask(this), 
		  5);
    }
    
	/**
	 * Forward-geocodes currentLocationName and replaces currentLocation with the first match,
	 * using provider "gps". No match or a lookup error leaves currentLocation unchanged.
	 */
	public final void geocodeCurrentLocation() {
		try {
			Geocoder coder = new Geocoder(this);
			List<Address> addresses = coder.getFromLocationName(currentLocationName, 1);
			Address geocoded = addresses.get(0);
			currentLocation = new Location("gps");
			currentLocation.setLatitude(geocoded.getLatitude());
			currentLocation.setLongitude(geocoded.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Menu item ids matched in onOptionsItemSelected; the dialog id below is matched by
     * onCreateDialog and onPrepareDialog.
     */
    static final int MENU_LOGOUT = 8194;
    static final int MENU_HELP = 8195;
	public static final int RECENT_LOCATION_DIALOG = 0x3001;

	@Override
	public void onItemSelected(AdapterView adapter, View view, int pos, long id) {
		// Maps the spinner position onto the shared showDiscounts and showRewards: position 1 gives 1 and
		// 0, position 2 gives 0 and 1, and any other position gives 1 and 1.
		if (pos == 1){
			AccessActivity.instance.showDiscounts = 1;
			AccessActivity.instance.showRewards = 0;
		} else if (pos == 2){
			AccessActivity.instance.showDiscounts = 0;
			AccessActivity.instance.showRewards = 1;
		}else{
			AccessActivity.instance.showDiscounts = 1;
			AccessActivity.instance.showRewards = 1;
		}
		
		
	}

	@Override
	public void onNothingSelected(AdapterView adapter) {}

}
