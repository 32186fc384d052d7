/*
 * Shows merchant offers as pins on a map and runs new offer searches from it. Merchants and the
 * paging counter pagesLoaded live on the shared AccessActivity.instance, which this activity both
 * reads and updates. requestOffers and the "show more" button send request type 4. onRequestResult
 * then replaces or extends the shared list and redraws one MerchantOverlay from it. Intent extras
 * choose the mode: a single merchant, a brand, a category or a keyword search. Most result codes
 * go back to the caller through setResult.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.FavoritesTabActivity;
import com.dalverix.freedomdeals.FindTabActivity;
import com.dalverix.freedomdeals.MessagesTabActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.SavedTabActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessMapActivity extends MapActivity implements View.OnClickListener,
        ResponseCallback {

    /**
     * Managed-dialog id, used with showDialog and handled in onCreateDialog.
     */
    private static final int DIALOG_SEARCH = 21504;

    /**
     * Cleared wherever the overlays are cleared. MerchantOverlay.addItem adds to it.
     */
    ArrayList<OverlayItem> markers = new ArrayList<OverlayItem>();
    /**
     * Search center in degrees. It stays 0 unless set from intent extras or from the map center on
     * "redo search".
     */
    float latitude;
    float longitude;
    /**
     * Search radius in the units the server expects. It starts at 25 and grows by 25 with each
     * "show more".
     */
    int radius;
    public static int RESULT_OFFERS_WITH_BRAND = 14;
    public static int RESULT_BACK = 15;
    public static int RESULT_REFRESH = 16;
    public static int RESULT_OFFERS = 17;

    String searchKeyword = null;
    /**
     * Non-zero means brand mode. That hides "redo search", adds brandid to requests and changes
     * how back and the offers-list button behave.
     */
    int brandId = 0;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Starts a fresh first page of results. Setting pagesLoaded to 0 makes onRequestResult replace
     * the shared merchants list instead of appending to it.
     */
    protected final void requestOffers() {
        if (AccessActivity.instance != null) {
            AccessActivity.instance.pagesLoaded = 0;
        }

        if (brandId == 0) {
            findViewById(R.id.map_redo_search).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.map_redo_search).setVisibility(View.GONE);
        }

        // No request is sent if the intent has no extras. Only the progress and analytics steps
        // would be skipped along with it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String category = getIntent().getExtras().getString("category");

            DataBag params = new DataBag();
            params.put(new Float(latitude), "latitude");
            params.put(new Float(longitude), "longitude");
            params.put(new Integer(radius), "radius");
            // Page size is 20, and offset 0 means the first page. "Show more" computes later
            // offsets.
            params.put(new Integer(20), "length");
            params.put(new Integer(0), "offset");

            if (category != null)
                params.put(category, "cat");

            if (searchKeyword != null)
                params.put(searchKeyword, "keyword");

            if (brandId > 0)
                params.put(new Integer(brandId), "brandid");

            AccessActivity.showProgress(this, true);

            NetworkRequest request = NetworkRequest.create(this);
            request.send(4, params);
        }

        Analytics.getInstance();
        FlurryAgent.onPageView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        Bundle extras = getIntent().getExtras();
        // getExtras is used here without a null check, so this activity must be started with
        // extras.
        brandId = extras.getInt("brandIdentifier");
        if(brandId == 0){
            findViewById(R.id.map_redo_search).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.map_redo_search).setVisibility(View.GONE);
        }

        ((EditText)findViewById(R.id.searchedit)).setOnEditorActionListener(new MapEditorActionListener(this));
        MapView mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(false);

        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
        MerchantOverlay overlay = new MerchantOverlay(this, drawable);

        String searchTerm = null;
        // A search extra carried in from the launching screen becomes the keyword for later
        // requests.
        if(getIntent().hasExtra("search")){
            searchTerm = getIntent().getExtras().getString("search");
            if(searchTerm!=null){
                searchKeyword = searchTerm;
            }
        }


        String singlemerchantid = null;
        if (this.getIntent().hasExtra("singlemerchantid")) {
            singlemerchantid = (String) getIntent().getExtras().get("singlemerchantid");
        }

        // Single-merchant mode shows one pin, hides the redo, show-more and offers-list buttons,
        // and opens the pin's popup at once.
        if (singlemerchantid != null) {
            MerchantLocation merchant = findMerchantById(singlemerchantid);

            if(merchant!=null){
                // Coordinates are converted to microdegrees for GeoPoint. For example, "40.5"
                // becomes 40500000. Parsing goes through float, so precision is limited to float
                // precision.
                GeoPoint point = new GeoPoint((int)(Float.parseFloat(merchant.latitude) * 1E6), (int)(Float.parseFloat(merchant.longitude) * 1E6));
                MapController mapC = mapView.getController();
                mapC.setCenter(point);
                mapC.setZoom(13);
                MerchantOverlayItem overlayitem = new MerchantOverlayItem(this, point, merchant.locationIdentifier, merchant.locationName, merchant.bestOffer);
                overlay.addItem(overlayitem);

                mapOverlays.add(overlay);
            }

            Button btn = (Button) this.findViewById(R.id.map_redo_search);
            btn.setVisibility(View.GONE);

            btn = (Button) this.findViewById(R.id.map_show_more);
            btn.setVisibility(View.GONE);

            this.findViewById(R.id.offers_list).setVisibility(View.GONE);
            // Opens the popup of item 0, which is the only merchant item added above.
            overlay.onTap(0);
        }
        else {
            if (AccessActivity.instance != null) {
                ArrayList<MerchantLocation> merchants = AccessActivity.instance.merchants;

                if (merchants != null && merchants.size() > 0) {
                    for (int i = 0; i < merchants.size(); i++) {
                        MerchantLocation merchant = merchants.get(i);
                        // Same conversion to microdegrees as in single-merchant mode. A latitude
                        // or longitude string that does not parse throws NumberFormatException and
                        // stops onCreate.
                        GeoPoint point = new GeoPoint((int) (Float.parseFloat(merchant.latitude) * 1E6),
                                (int) (Float.parseFloat(merchant.longitude) * 1E6));

                        MerchantOverlayItem overlayitem = new MerchantOverlayItem(this, point,
                                merchant.locationIdentifier, merchant.locationName,
                                merchant.bestOffer);
                        overlay.addItem(overlayitem);

                        /* center on first result */
                        if (i == 0) {
                            MapController mapC = mapView.getController();
                            mapC.setCenter(point);
                            mapC.setZoom(13);
                        }
                    }
                    // The overlay is added only when there is at least one merchant. The
                    // current-location item added later goes into this same overlay, so it shows
                    // only when the overlay is on the map.
                    mapOverlays.add(overlay);
                }
            }

            Button btn = (Button) this.findViewById(R.id.map_redo_search);
            btn.setOnClickListener(this);
            // An alpha of 175 out of 255 makes the button background partly see-through over the
            // map.
            btn.getBackground().setAlpha(175);

            btn = (Button) this.findViewById(R.id.map_show_more);
            btn.setOnClickListener(this);
            btn.getBackground().setAlpha(175);
        }

        this.findViewById(R.id.offers_list).setOnClickListener(this);
        this.findViewById(R.id.toplogo).setOnClickListener(this);


        String lat = null;
        if (this.getIntent().hasExtra("latitude")) {
            lat = getIntent().getExtras().getString("latitude");
        }
        String lng = null;
        if (this.getIntent().hasExtra("longitude")) {
            lng = getIntent().getExtras().getString("longitude");
        }

        // Both values must be present, or the search center stays at 0,0.
        if (lat != null && lng != null) {
            this.latitude = Float.parseFloat(lat);
            this.longitude = Float.parseFloat(lng);
        }

        this.radius = 25;

        // Adds the device's last known position to the merchant overlay as a dot marker.
        this.showCurrentLocation(overlay);

        mapView.invalidate();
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
            AccessActivity.instance.setCurrentActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean keyHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            
            // In brand mode, back returns to the regular search instead of leaving the map
            if(brandId>0){
                brandId = 0;
                redoSearch();
                keyHandled = true;
            }
            else{
            
                Intent intent = this.getIntent();
    
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String singleMerchantId = (String) extras.get("singlemerchantid");
                        // RESULT_BACK is set only outside single-merchant mode. Without extras,
                        // the activity finishes with no result set.
                        if (singleMerchantId == null) {
                            this.setResult(RESULT_BACK);
                        }
                    }
                }
                this.finish();
                keyHandled = true;
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            // getExtras is not null-checked here, unlike the back-key path above.
            String singlemerchantid = (String) this.getIntent().getExtras().get("singlemerchantid");
            
            if (singlemerchantid == null) {
                showDialog(DIALOG_SEARCH);
            }
            
            keyHandled = true;
        }
        
        if (!keyHandled) {
            // Only keys not handled above go to the default MapActivity handling.
            keyHandled = super.onKeyDown(keyCode, event);
        }
        
        return keyHandled;
    }

    /**
     * Logs the search center and keyword, closes any open popups and removes every overlay from
     * the map. It then requests the first page again through requestOffers, which also resets
     * pagesLoaded.
     */
    private void redoSearch(){
        Analytics.getInstance();
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Latitude", "" + latitude);
        eventParams.put("Longitude", "" + longitude);
        eventParams.put("Search_Term", searchKeyword);
        FlurryAgent.logEvent("Touched_Redo_Search", eventParams);
        MapView mapView = (MapView) this.findViewById(R.id.mapview);

        List<Overlay> mapOverlays = mapView.getOverlays();
        Iterator<Overlay> iter = mapOverlays.iterator();

        while (iter.hasNext()) {
            Overlay item = iter.next();
            // Popups are hidden before the overlays are cleared. Once the overlay is gone from the
            // list it can no longer be reached this way.
            if (item instanceof MerchantOverlay) {
                ((MerchantOverlay) item).hidePopup();
            }
        }

        mapView.getOverlays().clear();
        this.markers.clear();
        mapView.invalidate();
        
        requestOffers();
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.offers_list:
                // The keyword travels back in this activity's own intent, which is then returned
                // as the result data.
                if(searchKeyword!=null){
                    this.getIntent().putExtra("search_term", searchKeyword);
                }
                
                if(brandId==0){
                    this.setResult(RESULT_OFFERS, this.getIntent());
                }else{
                    this.setResult(RESULT_OFFERS_WITH_BRAND, this.getIntent());
                }
                
                finish();
                break;
            case R.id.map_redo_search: {
                MapView mapView = (MapView) this.findViewById(R.id.mapview);

                GeoPoint geoPoint = mapView.getMapCenter();
                // Converts the map center back to degrees. For example, 40500000 becomes 40.5. The
                // radius also goes back to its starting value.
                latitude = geoPoint.getLatitudeE6() / 1E6F;
                longitude = geoPoint.getLongitudeE6() / 1E6F;
                radius = 25;
                redoSearch();
                break;
            }
            case R.id.map_show_more: {
                MapView mapView = (MapView) this.findViewById(R.id.mapview);

                List<Overlay> mapOverlays = mapView.getOverlays();
                Iterator<Overlay> iter = mapOverlays.iterator();

                while (iter.hasNext()) {
                    Overlay item = iter.next();
                    if (item instanceof MerchantOverlay) {
                        ((MerchantOverlay) item).hidePopup();
                    }
                }

                mapView.getOverlays().clear();
                this.markers.clear();
                mapView.invalidate();
                
                // Each press widens the search by 25: 25, then 50, then 75.
                radius += 25;
                
                Analytics.getInstance();
                Analytics.logMoreMerchants("Map");
                
                // Offset skips the pages already loaded. pagesLoaded goes up by one per type-4
                // response, so after the first page the offset is 20, and after the second it is
                // 40.
                int offset = 0;
                if (AccessActivity.instance != null) {
                    offset = AccessActivity.instance.pagesLoaded * 20;
                }

                // Overlays and markers are already cleared at this point, even if the request is
                // then skipped here.
                Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
                if (extras == null) {
                    return;
                }
                
                
                String category = this.getIntent().getExtras().getString("category");
                
                DataBag params = new DataBag();
                params.put(new Float(latitude), "latitude");
                params.put(new Float(longitude), "longitude");
                params.put(new Integer(radius), "radius");
                params.put(new Integer(20), "length"); 
                params.put(new Integer(offset), "offset");

                if (category != null)
                    params.put(category, "cat");
                
                if(searchKeyword!=null)
                    params.put(searchKeyword, "keyword");
                
                if(brandId>0)
                    params.put(new Integer(brandId), "brandid");

                AccessActivity.showProgress(this,true);
                
                NetworkRequest request = NetworkRequest.create(this);
                request.send(4, params);
                
                break;
            }
            case R.id.toplogo: {
                // Sets the shared restoring flag before finishing and then switches the host's tab
                // to 0. AccessActivity.instance must be non-null here.
                AccessActivity.instance.restoring = true;
                finish();
                AccessActivity.instance.getTabHost().setCurrentTab(0);
                break;

            }
        }
    }

    @Override
    public final void onRequestResult(final int requestType, DataBag result, int responseCode, NetworkRequest request, Exception ex) {
        
        AccessActivity.showProgress(this, false);

        // A null result means the request failed. The error dialog gets code 100, and the map is
        // left as it is.
        if (result == null) {

            CommonUtils.showServiceErrorDialog(100, requestType, result, responseCode, ex, this);
            
            return;
            
        }
        else if (requestType == 4) {
            /** merchants **/
            if (AccessActivity.instance.pagesLoaded == 0) {
                // The first page after a reset starts a new list. Later pages are appended to the
                // existing one.
                AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
            }

            // Counted before the result is checked, so an empty page also raises the next offset.
            AccessActivity.instance.pagesLoaded++;
            
            ArrayList<MerchantLocation> resultMerchants = (ArrayList<MerchantLocation>) result.get("data");

            if (resultMerchants == null || resultMerchants.size() == 0) {
                
                // When a page returns nothing, the shared cursor is moved to the end of the
                // current list.
                AccessActivity.instance.merchantTotal = AccessActivity.instance.merchants.size();
                
                ConfirmDialog dialog = ConfirmDialog.create(this, null, getString(R.string.no_results_found), null, "OK");
                dialog.show();
                
            }
            else {

                
                AccessActivity.instance.merchants.addAll(resultMerchants);
                
            }

            // Sorting and dedupe run over the whole shared list, which now includes the new page.
            AccessActivity.instance.sortMerchants();
            AccessActivity.instance.buildUniqueMerchants();



            /** map **/                
            if (AccessActivity.instance.merchants != null) {
                
                MapView mapView = (MapView) this.findViewById(R.id.mapview);
                List<Overlay> mapOverlays = mapView.getOverlays();
                // The map is fully rebuilt from the whole list each time, not only from the new
                // page. The view centers on the first merchant after sorting.
                mapOverlays.clear();
                markers.clear();
    
                Drawable drawable = getResources().getDrawable(R.drawable.map_pin);
                MerchantOverlay merchantsOverlay = new MerchantOverlay(this, drawable);
    
                ArrayList<MerchantLocation> merchants = AccessActivity.instance.merchants;                
                if (merchants != null && merchants.size() > 0) {
                    for (int i = 0; i < merchants.size(); i++) {
                        MerchantLocation merchantLocation = merchants.get(i);
                        GeoPoint point = new GeoPoint((int) (Float.parseFloat(merchantLocation.latitude) * 1E6), 
                                                      (int) (Float.parseFloat(merchantLocation.longitude) * 1E6));

                        MerchantOverlayItem overlayItem = new MerchantOverlayItem(this, point, merchantLocation.locationIdentifier, merchantLocation.locationName, merchantLocation.bestOffer);

                        merchantsOverlay.addItem(overlayItem);
                        
                        if (i == 0) {
                            MapController mapC = mapView.getController();
                            mapC.setCenter(point);
                            mapC.setZoom(13);
                        } 
                        
                    }
                                       
                    mapOverlays.add(merchantsOverlay);
                }
                
                showCurrentLocation(merchantsOverlay);
                // postInvalidate requests a redraw without assuming this runs on the UI thread.
                mapView.postInvalidate();
            }
            else {
                ((MapView) this.findViewById(R.id.mapview)).getOverlays().clear();
                this.markers.clear();
            }            
        }
    }
    
    /**
     * Adds one item at the device's last known position. No new location fix is requested, so if
     * no enabled provider has a cached fix, nothing is added.
     */
    private void showCurrentLocation(MerchantOverlay overlay) {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Passing true limits the choice to enabled providers. The criteria prefer a coarse,
        // low-power provider and allow one that may cost money.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));
                OverlayItem overlayItem = new OverlayItem(geoPoint, getString(R.string.current_location), "");
                Drawable drawable = this.getResources().getDrawable(R.drawable.mapdot);
                overlay.addItem(overlayItem);
                // These bounds center the dot horizontally and make its bottom edge the anchor
                // point. A 20×30 image gets bounds (-10, -30, 10, 0).
                drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
                              drawable.getIntrinsicWidth() / 2, 0);
                overlayItem.setMarker(drawable);
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so it only ever holds Help (8195) and Logout
        // (8194).
        menu.clear();
        menu.add(Menu.NONE, 8195, Menu.NONE, R.string.help);
        menu.add(Menu.NONE, 8194, Menu.NONE, R.string.logout);
        Intent intent = this.getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                extras.get("singlemerchantid");

            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 8195: {

                Analytics.getInstance();
                Analytics.logHelpViewed("App");
                // The help text is formatted with the app version taken from CommonUtils.
                CommonUtils.showMessageDialog(this, getString(R.string.need_help_header), getString(R.string.apphelptext, CommonUtils.getAppVersion(this)));

                break;
            }
            case 8194: {
                // This activity finishes before the shared logout runs. AccessActivity.instance
                // must be non-null here.
                finish();
                AccessActivity.instance.logout();
                break;
            }
            case 8196: {

                this.showDialog(DIALOG_SEARCH);

                break;
            }
        }

        return true;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

            // With managed dialogs, this runs once per id. Later showDialog calls reuse the dialog
            // along with its edit text and listeners.
            case DIALOG_SEARCH: {

                dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_dialog);
                
                EditText searchEditText = (EditText) dialog.findViewById(R.id.search_edit);
                searchEditText.setOnFocusChangeListener(new DialogFocusListener(this, dialog));

                Button button = (Button) dialog.findViewById(R.id.ok_button);
                button.setOnClickListener(new SearchButtonClickListener(this, searchEditText, dialog));

                button = (Button) dialog.findViewById(R.id.cancel_button);
                button.setOnClickListener(new ClearButtonClickListener(this, searchEditText, dialog));

                break;
            }
            default: {

                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }
    
    /**
     * Starts a new keyword search from the dialog or the search field. It closes popups, clears
     * the map, stores the typed keyword and requests page one. It then empties the field and hides
     * the soft keyboard.
     */
    public final void searchFromText(EditText view) {

        MapView mapView = (MapView) this.findViewById(R.id.mapview);

        List<Overlay> mapOverlays = mapView.getOverlays();
        Iterator<Overlay> iter = mapOverlays.iterator();

        while (iter.hasNext()) {
            Overlay item = iter.next();
            if (item instanceof MerchantOverlay) {
                ((MerchantOverlay) item).hidePopup();
            }
        }

        mapView.getOverlays().clear();
        this.markers.clear();
        mapView.invalidate();
        
        searchKeyword = view.getText().toString();

        AccessActivity.instance.pagesLoaded = 0;
        
        requestOffers();
        
        view.setText("");
        
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Finds a merchant by numeric identifier. It first takes the first match in the shared
     * merchants list. If none matches, it falls back to the merchant held by each tab singleton.
     */
    static MerchantLocation findMerchantById(String id) {
        MerchantLocation result = null;

        if (AccessActivity.instance != null) {

            ArrayList<MerchantLocation> merchants = AccessActivity.instance.merchants;

            if (id != null) {

                // A non-numeric id throws NumberFormatException here.
                int _id = Integer.parseInt(id);
                if (merchants != null && merchants.size() > 0) {

                    for (int i = 0; i < merchants.size(); i++) {
                        result = merchants.get(i);
                        if (result != null && result.locationIdentifier == _id) {
                            return result;
                        }
                    }
                    // no merchant in the list matched
                    result = null;
                }
                // These checks run in order, and each match overwrites the one before. If several
                // tabs hold the same id, the saved tab's merchant wins. The result is null if
                // nothing matches.
                if (MessagesTabActivity.instance != null) {
                    if (MessagesTabActivity.instance.merchant != null
                            && MessagesTabActivity.instance.merchant.locationIdentifier == _id) {
                        result = MessagesTabActivity.instance.merchant;
                    }
                }
                if (FavoritesTabActivity.instance != null) {
                    if (FavoritesTabActivity.instance.merchant != null
                            && FavoritesTabActivity.instance.merchant.locationIdentifier == _id) {
                        result = FavoritesTabActivity.instance.merchant;
                    }
                }
                if (FindTabActivity.instance != null) {
                    if (FindTabActivity.instance.merchant != null
                            && FindTabActivity.instance.merchant.locationIdentifier == _id) {
                        result = FindTabActivity.instance.merchant;
                    }
                }
                if (SavedTabActivity.instance != null) {
                    if (SavedTabActivity.instance.merchant != null
                            && SavedTabActivity.instance.merchant.locationIdentifier == _id) {
                        result = SavedTabActivity.instance.merchant;
                    }
                }
            }
        }

        return result;
    }
}
