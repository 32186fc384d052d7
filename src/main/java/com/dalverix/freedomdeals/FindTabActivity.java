/*
 * Runs the find tab of a deals app. It moves between a category list, a merchant list for a
 * category, search term or brand, one merchant's offers, a coupon and a savings-tracking form.
 * Taps, back keys and activity results pick a screen through setTab or send a numbered
 * NetworkRequest. onRequestResult handles each reply by request type, then updates lists that live
 * on the static AccessActivity.instance (categories, merchants, uniqueMerchants, pagesLoaded,
 * merchantTotal, radius, locations) and draws the matching screen. The same activity also counts
 * launches for a rate-app prompt, owns a search dialog and takes location results as a
 * LocationSearchListener.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.freedomdeals.activities.AccessMapActivity;
import com.dalverix.freedomdeals.activities.SearchActivity;
import com.dalverix.freedomdeals.adapters.MerchantListAdapter;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state such as currentScreen, category, keyword, brandId, merchant, offers and nearbyOnly
 * is inherited and not declared here. Most methods dereference AccessActivity.instance without a
 * check, so that object must exist for the whole life of this activity.
 */
public class FindTabActivity extends AccessTabActivity implements LocationSearchListener
{
    // singleton
    public static FindTabActivity instance;
    // searchTerm
    private String searchTerm;
    // selected position in the category list
    private int categoryPosition;
    /**
     * Row of the merchant list last tapped; setTab(STATE_OFFERS) scrolls the rebuilt list back to
     * this row.
     */
    private int offerPosition;
    boolean dialogPending;

    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on that thread after the
     * current callback returns.
     */
    private Handler handler;

    /**
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        instance = this;
        // setTab reads AccessActivity.instance.categories and lastLocation right away, so the
        // shared AccessActivity must already be set up before this activity is created.
        setTab(STATE_CATEGORIES, false);

        this.searchTerm = null;
        categoryPosition = 0;
        offerPosition = 0;
        onScreenChanged();

        // Register the amount of times the app has run

        SharedPreferences appPreferences = getSharedPreferences("RateAppPrefs", MODE_PRIVATE);

        // A count of -1 means never ask. The prompt shows when the stored count is 3 and then
        // stores 4. Each later launch adds one until the count reaches 11, when it shows again and
        // goes back to 4. So after the fourth launch it reappears every eight launches.
        int count = appPreferences.getInt("kRateAppPopupCount", 0);

        // User Said Don't Ask Again
        if (count == -1)
        {
            // Do Nothing, Don't show Dialog
        }
        // We Already Showed it so register that.
        else if (count == 3)
        {
            // Dialog id 0 is built in onCreateDialog as the rate-app dialog. Its three buttons are
            // handled in onClick.
            showDialog(0);
            count++;
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putInt("kRateAppPopupCount", count);

            // Commit to storage
            editor.commit();
        }
        // Show again and reset the counter
        else if (count == 11)
        {
            // Storing 4 here rather than 12 restarts the 4 to 11 cycle, so the count never grows
            // past 11.
            showDialog(0);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putInt("kRateAppPopupCount", 4);

            // Commit to storage
            editor.commit();
        }
        // Simply Increment by One
        else
        {
            count++;
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putInt("kRateAppPopupCount", count);

            // Commit to storage
            editor.commit();
        }

        // Shows a GPS-disabled dialog that onLocationUnavailable deferred because the activity was
        // not resumed. The flag is then cleared so the dialog shows only once.
        if (pendingLocationRequest)
        {
            if (AccessActivity.instance != null)
            {
                AccessActivity.instance.showGpsDisabledDialog(this);
            }
            pendingLocationRequest = false;
        }

        SharedPreferences pushPreferences = getSharedPreferences("PushIdAppPrefs", MODE_PRIVATE);

        // The flag is cleared and committed before registerPush runs, so one stored request leads
        // to one registration.
        boolean sendIt = pushPreferences.getBoolean("SEND_PUSH_IDENTIFICATION", false);

        if (sendIt)
        {
            SharedPreferences.Editor editor = pushPreferences.edit();
            editor.putBoolean("SEND_PUSH_IDENTIFICATION", false);

            // Commit to storage
            editor.commit();
            AccessActivity.instance.registerPush(false);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.getInstance();
        // Flurry sessions are opened here and closed in onStop, so every visible period of this
        // activity is one session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before the superclass teardown, so code that goes through
        // FindTabActivity.instance never reaches a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onLocationUnavailable reads this flag to decide whether the GPS dialog can be shown now or has to
        // wait for the next resume.
        resumed = false;
    }

    boolean pendingLocationRequest = false;
    boolean resumed = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        // From here until onPause, onLocationUnavailable shows the GPS dialog at once instead of
        // deferring it.
        resumed = true;
        if (pendingLocationRequest)
        {
            if (AccessActivity.instance != null)
            {
                AccessActivity.instance.showGpsDisabledDialog(this);
            }
            pendingLocationRequest = false;
        }
        // Any location wait that onLocationUnavailable started is dropped once the activity comes back to
        // the foreground.
        waitingForLocation = false;

        if (AccessActivity.instance != null)
        {
            // After AccessActivity restores its state, the category screen is redrawn from the
            // restored categories and location. The restoring flag is then dropped so this happens
            // once.
            if (AccessActivity.instance.restoring)
            {
                showCategories(AccessActivity.instance.categories);
                updateLocationLabel(AccessActivity.instance.lastLocation);
                AccessActivity.instance.restoring = false;
            }
            // While suspended and offline, the error dialog is shown and any pending reset is left
            // for a later resume.
            if (AccessActivity.instance.suspended && !CommonUtils.isNetworkAvailable())
            {
                CommonUtils.showErrorDialog(100, this);
            }
            else
            {
                if (AccessActivity.instance.resetPending)
                {
                    // Progress is hidden and then shown again before the category reload.
                    // onRequestResult hides it when the reply arrives.
                    AccessActivity.showProgress(this, false);
                    AccessActivity.showProgress(this, true);
                    requestCategories();
                    AccessActivity.instance.resetPending = false;
                }
            }
        }

        // Leaving the expanded search resets nearbyOnly, so later no-results messages use the
        // normal radius wording again.
        nearbyOnly = false;
        onScreenChanged();
    }

    @Override
    protected final void onScreenChanged()
    {
        if (AccessActivity.instance != null)
        {
            // Each screen change goes through AccessActivity.showOnUiThread with this activity.
            AccessActivity.instance.showOnUiThread(this);
        }
    }

    /**
     * @param buttonView {@inheritDoc}
     */
    @Override
    public void onClick(View buttonView)
    {
        // Handles taps from the screen layouts and also from the rate-app dialog buttons, which
        // onCreateDialog wires to this method. Ids not listed here go to the superclass.
        switch (buttonView.getId())
        {
            case R.id.list_gps:
            {
                Analytics.getInstance();
                FlurryAgent.logEvent("Touched_Get_Location");
                // Starts a location search with this activity as the LocationSearchListener, so
                // the outcome comes back through onLocationFound or onLocationUnavailable.
                AccessActivity.instance.startLocationSearch(this);
            }
            break;

            case R.id.list_options:
            {
                Intent intent = new Intent(this, SearchActivity.class);
                // SearchActivity receives the current radius and the last location if one exists.
                // Its result comes back to onActivityResult under request code 4, which applies
                // the new location and radius and reloads categories.
                intent.putExtra("Access.SearchActivity.SEARCH_RADIUS", AccessActivity.instance.radius);
                if (AccessActivity.instance.lastLocation != null)
                {
                    intent.putExtra("Access.SearchActivity.LATEST_LOCATION", AccessActivity.instance.lastLocation);
                }
                startActivityForResult(intent, 4);
                // A search screen is now in front, so a deferred GPS dialog is dropped rather than
                // shown on return.
                pendingLocationRequest = false;
            }
            break;

            case R.id.offers_map:
            {
                openMap();
            }
            break;

            case R.id.rate_button:
            {
                // Never ask again
                SharedPreferences.Editor editor = getSharedPreferences("RateAppPrefs", MODE_PRIVATE).edit();
                // -1 is the value onCreate treats as "never show the rate dialog again".
                editor.putInt("kRateAppPopupCount", -1);
                // Commit to storage
                editor.commit();

                // Open the store page of the app
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market URI is built from this app's own package name, so the store opens
                // this app's page.
                i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
                startActivity(i);

                dismissDialog(0);
            }
            break;

            case R.id.remind_me_button:
            {
                // Only closes the dialog; the launch counter is left as it is, so the prompt
                // returns on the normal cycle.
                dismissDialog(0);
            }
            break;

            case R.id.no_button:
            {
                // Never ask again
                SharedPreferences.Editor editor = getSharedPreferences("RateAppPrefs", MODE_PRIVATE).edit();
                editor.putInt("kRateAppPopupCount", -1);

                // Commit to storage
                editor.commit();
                dismissDialog(0);
            }
            break;

            case R.id.coupon_track:
            {
                // Moves from the coupon screen to the savings form; the back key returns from
                // tracking to the coupon.
                setTab(STATE_TRACKING, false);
            }
            break;

            case R.id.toplogo:
            {
                CommonUtils.openWebsiteOrHomeTab();
            }
            break;

            case R.id.expand_search_button:
            {
                // nearbyOnly switches the no-results text to the expanded wording and replaces the
                // radius in it with 100.
                nearbyOnly = true;
                AccessActivity.showProgress(this, true);
                if (AccessActivity.instance != null)
                {
                    // An empty list makes the reply handler take the new page as the whole list
                    // instead of appending it.
                    AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
                }

                requestMerchants(category, searchTerm);
            }
            break;

            case R.id.track_done_button:
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that the amount field brought up before the screen changes.
                imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);

                DataBag data = new DataBag();
                // The redemption id comes from the shared redemptionId field.
                data.put(AccessActivity.instance.redemptionId, "redemptionid");

                EditText amountEdit = (EditText) findViewById(R.id.track_amount);
                String text = amountEdit.getText ().toString ();
                // An empty amount is sent as 0. Text that is not a number makes Float.parseFloat
                // throw NumberFormatException, and this case does not catch it.
                if (text == null || text.length () <= 0)
                {
                    text = "0";
                }
                float amount = Float.parseFloat(text);
                data.put(Float.valueOf(amount), "savedValue");
                NetworkRequest networkRequest = NetworkRequest.create(this);

                // While suspended, the request is queued with BackgroundRequests instead of being
                // sent. In both cases the coupon screen is shown next without waiting for a reply.
                if (AccessActivity.instance.isSuspended())
                {
                    BackgroundRequests.getInstance().enqueue(11, data);
                }
                else
                {
                    AccessActivity.showProgress(this, true);
                    networkRequest.send(11, data);
                }
                setTab(STATE_COUPON, false);
            }
            break;

            default:
            {
                super.onClick(buttonView);
            }
            break;
        }
    }

    private void openMap()
    {
        // The map gets the GPS location if there is one, otherwise the fallback location, together
        // with the category and any keyword. With neither location, only the brand identifier is
        // passed.
        Intent intent = new Intent(this, AccessMapActivity.class);
        if (AccessActivity.instance.gpsLocation != null)
        {
            intent.putExtra("latitude", "" + AccessActivity.instance.gpsLocation.getLatitude());
            intent.putExtra("longitude", "" + AccessActivity.instance.gpsLocation.getLongitude());
            intent.putExtra("category", category);
            if (keyword != null)
            {
                intent.putExtra("search", keyword);
            }
        }
        else if (AccessActivity.instance.fallbackLocation != null)
        {
            intent.putExtra("latitude", "" + AccessActivity.instance.fallbackLocation.getLatitude());
            intent.putExtra("longitude", "" + AccessActivity.instance.fallbackLocation.getLongitude());
            intent.putExtra("category", category);
            if (keyword != null)
            {
                intent.putExtra("search", keyword);
            }
        }
        // showMap stays true until the map returns or showOffers runs. While it is set, STATE_OFFERS and the merchant
        // response reopen the map instead of the list.
        showMap = true;
        intent.putExtra("brandIdentifier", new Integer(brandId));
        // Request code 2 marks the map in onActivityResult, which clears showMap and picks the
        // next screen from the map's result code.
        startActivityForResult(intent, 2);
    }

    /**
     * @param parent {@inheritDoc}
     * @param view   {@inheritDoc}
     * @param pos    {@inheritDoc}
     * @param id     {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id)
    {
        // The footer added by showOffers loads the next page of merchants for the same location,
        // radius, category, brand and keyword.
        if (view == moreButton)
        {
            Analytics.getInstance();
            Analytics.logMoreMerchants("List");
            // Only gpsLocation is read here, not the fallback location that openMap accepts.
            float latitude = (float) AccessActivity.instance.gpsLocation.getLatitude();
            float longitude = (float) AccessActivity.instance.gpsLocation.getLongitude();
            int radius = AccessActivity.instance.radius;
            // Pages hold 20 merchants, and pagesLoaded counts the pages already loaded. For
            // example, after 2 pages the offset is 40. The response handler for type 4 increments
            // the count.
            int offset = AccessActivity.instance.pagesLoaded * 20;

            Log.i("GPS", "More merchants  " + "Lat " + AccessActivity.instance.gpsLocation.getLatitude() + " Long " + AccessActivity.instance.gpsLocation.getLongitude());

            DataBag data = new DataBag();
            data.put(new Float(latitude), "latitude");
            data.put(new Float(longitude), "longitude");
            data.put(new Integer(radius), "radius");
            data.put(new Integer(20), "length");
            data.put(new Integer(offset), "offset");
            // "-1" is sent as the category when none is selected.
            if (category != null)
            {
                data.put(category, "cat");
            }
            else
            {
                data.put("-1", "cat");
            }
            if (brandId != 0)
            {
                data.put(new Integer(brandId), "brandid");
            }
            if (keyword != null)
            {
                data.put(keyword, "keyword");
            }

            AccessActivity.showProgress(this, true);
            NetworkRequest networkRequest = NetworkRequest.create(this);
            // The reply arrives in onRequestResult as type 4, which appends the page, increments
            // pagesLoaded and keeps the scroll at the first new row.
            networkRequest.send(4, data);
        }
        // Rows with ids from 90000 on are unique merchants
        else if (id >= 90000)
        {
            // Choosing a unique merchant narrows the list to its brand. The search term is cleared
            // and the merchant list reloaded, and showOffers then marks the screen as
            // STATE_OFFERS_BRAND.
            MerchantLocation uniqueMerchant = AccessActivity.instance.uniqueMerchants.get(pos - 90000);
            Analytics.getInstance();
            Analytics.logMerchantSelected(uniqueMerchant.locationIdentifier, uniqueMerchant.merchantIdentifier, "List");
            searchTerm = null;
            brandId = uniqueMerchant.brandIdentifier;
            AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
            AccessActivity.showProgress(this, true);

            requestMerchants(category, null);
            // Resetting this lets the first empty reply for the new query show the no-results
            // screen with the expand button.
            noResultsShown = false;
        }
        else switch (currentScreen)
        {
            // Category list
            default:
            {
                // Any state not listed below is treated as the category list. The position is kept
                // so that setTab can scroll back to it.
                categoryPosition = pos;
                ListView list = (ListView) findViewById(R.id.list_categories);
                // The row's categoryId becomes the category for the merchant request and for later
                // "more" pages and map calls.
                OfferData categoryItem = (OfferData) list.getAdapter().getItem(pos);
                this.category = categoryItem.categoryId;

                AccessActivity.showProgress(this, true);
                AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
                // Both shared lists and the brand filter are reset so the reply for the new
                // category is not merged with the old one.
                AccessActivity.instance.uniqueMerchants = new ArrayList<MerchantLocation>();
                // Clear the brand filter
                brandId = 0;

                Analytics.getInstance();
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Category", this.category);
                FlurryAgent.logEvent("View_Merchant_List", parameters);

                requestMerchants(this.category, null);
                noResultsShown = false;
            }
            break;

            case STATE_OFFERS:
            case STATE_OFFERS_BRAND:
            {
                offerPosition = pos;
                ListView list = (ListView) findViewById(R.id.list_offers);
                // The tapped merchant is kept in the inherited merchant field; the offers request
                // and showMerchant read it.
                merchant = (MerchantLocation) list.getAdapter().getItem(pos);
                AccessActivity.showProgress(this, true);
                requestMerchantOffers();
            }
            break;

            case STATE_OFFER:
            {
                ListView list = (ListView) findViewById(R.id.merchant_offers);
                // The coupon and its redemption type come from tags set on the tapped row view,
                // not from pos.
                offer = (Coupon) list.getAdapter().getItem((Integer) view.getTag(R.id.REDEEM_POSITION));
                int type = (Integer) view.getTag(R.id.REDEEM_TYPE);
                // A coupon that has already been redeemed goes through the one-time-offer dialog;
                // otherwise redemption starts directly with a RedeemOfferTask.
                if (offer.redemptions > 0)
                {
                    CommonUtils.showOneTimeOfferDialog(this, offer, type);
                }
                else
                {
                    RedeemOfferTask task = new RedeemOfferTask(this, type);
                    AccessActivity.instance.redeemOffer(offer, type, task);
                }
            }
            break;

            case STATE_COUPON:
            case STATE_TRACKING:
            {
            }
            break;
        }
    }

    /**
     * @param keyCode {@inheritDoc}
     * @param event   {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back presses handled here return true to consume the key; other keys and screens return
        // the superclass result.
        boolean retVal = true;

        // Only the first back event counts, so holding the key does not step back through several
        // screens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            switch (currentScreen)
            {
                case STATE_COUPON:
                {
                    // The cached coupon list is dropped before returning to the merchant screen.
                    offers = null;
                    setTab(STATE_OFFER, false);
                }
                break;

                case STATE_TRACKING:
                {
                    setTab(STATE_COUPON, false);
                }
                break;

                case STATE_OFFER:
                {
                    // A merchant opened from the map goes back to the map, not to the list.
                    if (returnedFromMerchant)
                    {
                        openMap();
                        returnedFromMerchant = false;
                    }
                    else
                    {
                        if (AccessActivity.watchingMerchant)
                        {
                            // When AccessActivity was watching a merchant, back goes to the
                            // categories and reloads them, then clears the flag.
                            setTab(STATE_CATEGORIES, true);
                            refreshList();
                            AccessActivity.watchingMerchant = false;
                        }
                        else
                        {
                            setTab(STATE_OFFERS, false);
                        }
                    }
                }
                break;

                case STATE_OFFERS:
                {
                    setTab(STATE_CATEGORIES, false);
                }
                break;

                case STATE_OFFERS_BRAND:
                {
                    // Back from a brand-filtered list clears the brand and reloads the unfiltered
                    // list for the same category. The reply redraws it as STATE_OFFERS.
                    brandId = 0;
                    AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
                    AccessActivity.instance.uniqueMerchants = new ArrayList<MerchantLocation>();
                    AccessActivity.showProgress(this, true);
                    requestMerchants(category, null);
                }
                break;

                default:
                {
                    retVal = super.onKeyDown(keyCode, event);
                }
                break;
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_SEARCH && currentScreen==STATE_OFFERS)
        {
            // The hardware search key opens the search dialog only on the merchant list.
            showDialog(SEARCH_DIALOG_ID);
        }
        else
        {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }

    /**
     * @param state   {@inheritDoc}
     * @param refresh {@inheritDoc}
     */
    @Override
    public final void setTab(int state, boolean refresh)
    {
        switch (state)
        {
            case STATE_CATEGORIES:
            default:
            {
                // The category screen ends any search, so the next merchant list for a category
                // uses the unique-merchant view.
                searchTerm = null;
                showCategories(AccessActivity.instance.categories);
                updateLocationLabel(AccessActivity.instance.lastLocation);
                ListView categories = (ListView) findViewById(R.id.list_categories);
                // Scrolls back to the category last tapped.
                categories.setSelection(categoryPosition);
            }
            break;

            case STATE_OFFERS:
            {
                // While the map flag is set, asking for the list reopens the map instead.
                if (showMap)
                {
                    openMap();
                }
                else
                {
                    try{
                    // Unique merchants are shown only when there is no brand filter and no search
                    // term. Otherwise the full merchant list is shown. The same rule decides
                    // lastCount and buildUniqueMerchants in onRequestResult.
                    if (brandId == 0 && searchTerm == null)
                    {
                        showOffers(AccessActivity.instance.uniqueMerchants);
                    }
                    else
                    {
                        showOffers(AccessActivity.instance.merchants);
                    }
                    ListView offers = (ListView) findViewById(R.id.list_offers);
                    // Restores the scroll to the merchant last opened.
                    offers.setSelection(offerPosition);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            break;

            case STATE_COUPON:
            {
                showCoupon();
            }
            break;

            case STATE_TRACKING:
            {
                showTrackSavings();
            }
            break;

            case STATE_OFFER:
            {
                Analytics.getInstance();
                // This case needs the merchant field to be set; it is filled by a list tap, the
                // map result or another activity's result.
                Analytics.logMerchantViewed(merchant.locationIdentifier, merchant.merchantIdentifier, "List");
                showMerchant();
            }
            break;
        }

        onScreenChanged();
    }

    @Override
    public final void onLocationFound()
    {
        // A found location ends the wait that onLocationUnavailable started.
        waitingForLocation = false;
        if (AccessActivity.instance.lastLocation != null)
        {
            Analytics.getInstance();
            FlurryAgent.setLocation((float) AccessActivity.instance.lastLocation.getLatitude(), (float) AccessActivity.instance.lastLocation.getLongitude());
            updateLocationLabel(AccessActivity.instance.lastLocation);
            // Reloads whatever the current screen shows, so the new location takes effect at once.
            refreshList();
        }
    }

    @Override
    public final void onLocationUnavailable()
    {
        // The GPS dialog shows now if the activity is in front; otherwise it waits for onResume.
        waitingForLocation = true;
        if (resumed)
        {
            if (AccessActivity.instance != null)
            {
                AccessActivity.instance.showGpsDisabledDialog(this);
            }
        }
        else
        {
            pendingLocationRequest = true;
        }

        // The location button turns into a prompt so the user can pick a location by hand through
        // SearchActivity.
        View searchButton = findViewById(R.id.list_options);
        if (searchButton != null)
        {
            ((Button) searchButton).setText("Add location here or turn on GPS");
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshList()
    {
        // Sends the request that reloads the current screen. Coupon and tracking screens are not
        // reloaded.
        switch (currentScreen)
        {
            case STATE_CATEGORIES:
            {
                // The categories are cleared first so a stale list is not shown while the reload
                // runs.
                AccessActivity.instance.categories = new ArrayList<FavoriteMerchant>();
                if (AccessActivity.instance.gpsLocation == null)
                {
                    // Close the progress dialog
                    if (AccessActivity.loadingDialog != null)
                    {
                        // With no GPS fix, the loading dialog is closed and a location search is
                        // started instead. A found location calls back into refreshList, which
                        // then requests the categories.
                        AccessActivity.loadingDialog.cancel();
                        AccessActivity.loadingDialog = null;
                    }
                    AccessActivity.instance.startLocationSearch(this);
                }
                else
                {
                    AccessActivity.showProgress(this, true);
                    requestCategories();
                }
            }
            break;
            case STATE_OFFERS:
            case STATE_OFFERS_BRAND:
            {
                AccessActivity.showProgress(this, true);
                // Reloads the merchant list for the current category without a search term.
                requestMerchants(category, null);
            }
            break;

            case STATE_OFFER:
            {
                AccessActivity.showProgress(this, true);
                requestMerchantOffers();
            }
            break;
        }
    }

    /**
     * Screen ids kept in currentScreen and passed to setTab. The code here only compares them for
     * equality.
     */
    private static final int STATE_CATEGORIES = 1;
    private static final int STATE_OFFERS = 2;
    private static final int STATE_OFFERS_BRAND = 10;
    private static final int STATE_OFFER = 3;
    private static final int STATE_COUPON = 4;
    private static final int STATE_TRACKING = 5;

    /**
     * Id of the search dialog built in onCreateDialog. It is kept apart from 0, the rate-app
     * dialog.
     */
    private static final int SEARCH_DIALOG_ID = 20481;

    /**
     * @param requestType {@inheritDoc}
     * @param bag         {@inheritDoc}
     * @param status      {@inheritDoc}
     * @param request     {@inheritDoc}
     * @param e           {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public final void onRequestResult(int requestType,
                                        DataBag bag,
                                        int status,
                                        NetworkRequest request,
                                        Exception e)
    {
        // Progress is hidden for every reply, including failed ones, before the reply is handled.
        AccessActivity.showProgress(this, false);

        if (bag == null)
        {
            // A missing bag is reported with the service error dialog, whatever the request type
            // was.
            CommonUtils.showServiceErrorDialog(100, requestType, bag, status, e, this);
        }
        else
        {
            switch (requestType)
            {
                // Get offers by category
                case 4:
                {
                    // pagesLoaded is incremented for every reply, including the first page, so the
                    // next "more" request uses offset 20 after one page.
                    AccessActivity.instance.pagesLoaded++;
                    // The server's total of matching merchants decides whether the "more" footer shows.
                    AccessActivity.instance.merchantTotal = (Integer) bag.get("total");
                    // Size of the displayed list before this page is merged. It is used later to
                    // scroll to the first new row.
                    int lastCount;
                    if (brandId == 0 && searchTerm == null)
                    {
                        lastCount = AccessActivity.instance.uniqueMerchants.size();
                    }
                    else
                    {
                        lastCount = AccessActivity.instance.merchants.size();
                    }

                    ArrayList<MerchantLocation> data = (ArrayList<MerchantLocation>) bag.get("data");

                    if (data != null)
                    {
                        // An empty page while nothing has been loaded yet means the query found
                        // nothing, so the no-results screen replaces the list.
                        if (data != null && data.size() == 0 && AccessActivity.instance != null && AccessActivity.instance.merchants != null && AccessActivity.instance.merchants.size() == 0)
                        {
                            // The first empty result keeps the expand-search button and wires it
                            // to onClick. A later empty result, such as after expanding, takes the
                            // next branch and hides the button.
                            if ((data == null || data.size() <= 0) && !noResultsShown)
                            {
                                setContentView(R.layout.no_results);
                                onScreenChanged();

                                findViewById (R.id.toplogo).setOnClickListener(this);
                                // The message placeholders are filled as follows: %1 takes the
                                // search term or "anything", %2 the radius, or 100 after
                                // expanding, %3 the geocoded place, and %4 the category name if
                                // lookup finds one.
                                String message = getString (R.string.no_results);
                                if(nearbyOnly)
                                {
                                    message = getString(R.string.no_results_expanded_search);
                                }

                                if(searchTerm!=null)
                                {
                                    message = message.replace ("%1", searchTerm);
                                }
                                else
                                {
                                    message = message.replace ("%1", "anything");
                                }

                                String catName = CommonUtils.lookupCategoryName(category);
                                if (catName != null)
                                {
                                    message = message.replace ("%4", catName);
                                }

                                if(nearbyOnly)
                                {
                                    message = message.replace("%2", 100+"");
                                }
                                else
                                {
                                    message = message.replace ("%2", AccessActivity.instance.radius+"");
                                }
                                // Reverse geocoding uses lastLocation. A failure, including a null
                                // location, is printed and the previous locationName is kept.
                                try
                                {
                                    Geocoder coder = new Geocoder(this);
                                    List<Address> addresses;

                                    addresses = coder.getFromLocation (AccessActivity.instance.lastLocation.getLatitude(),
                                            AccessActivity.instance.lastLocation.getLongitude(),
                                            1);

                                    if (addresses.size() != 0)
                                    {
                                        AccessActivity.instance.locationName = addresses.get(0).getLocality();
                                        // An empty locality falls back to the postal code.
                                        if(AccessActivity.instance.locationName==null||AccessActivity.instance.locationName.length ()<=0)
                                        {
                                            AccessActivity.instance.locationName = addresses.get(0).getPostalCode();
                                        }
                                    }
                                }
                                catch (Exception exc)
                                {
                                    exc.printStackTrace();
                                }

                                // With no place name, "your location" fills %3.
                                if(AccessActivity.instance.locationName==null)
                                {
                                    message = message.replace("%3", "your location");
                                }
                                else
                                {
                                    if(AccessActivity.instance.locationName!=null)
                                    {
                                        message = message.replace("%3", AccessActivity.instance.locationName);
                                    }
                                }

                                ((TextView) findViewById(R.id.no_results_text)).setText(message);

                                findViewById(R.id.expand_search_button).setOnClickListener(this);

                                noResultsShown = true;
                                // Leaves case 4 without merging, sorting or drawing the list.
                                break;
                            }
                            if ((data == null || data.size() <= 0) && noResultsShown)
                            {
                                setContentView(R.layout.no_results);
                                onScreenChanged();

                                findViewById (R.id.toplogo).setOnClickListener(this);
                                String message = getString (R.string.no_results);
                                if(nearbyOnly)
                                {
                                    message = getString(R.string.no_results_expanded_search);
                                }

                                if(searchTerm!=null)
                                {
                                    message = message.replace ("%1", searchTerm);
                                }
                                else
                                {
                                    message = message.replace ("%1", "anything");
                                }

                                String catName = CommonUtils.lookupCategoryName(category);
                                if (catName != null)
                                {
                                    message = message.replace ("%4", catName);
                                }

                                if(nearbyOnly)
                                {
                                    message = message.replace("%2", 100+"");
                                }
                                else
                                {
                                    message = message.replace ("%2", AccessActivity.instance.radius+"");
                                }
                                try
                                {
                                    Geocoder coder = new Geocoder(this);
                                    List<Address> addresses;

                                    addresses = coder.getFromLocation (AccessActivity.instance.lastLocation.getLatitude(),
                                            AccessActivity.instance.lastLocation.getLongitude(),
                                            1);

                                    if (addresses.size() != 0)
                                    {
                                        AccessActivity.instance.locationName = addresses.get(0).getLocality();
                                        if(AccessActivity.instance.locationName==null||AccessActivity.instance.locationName.length ()<=0)
                                        {
                                            AccessActivity.instance.locationName = addresses.get(0).getPostalCode();
                                        }
                                    }
                                }
                                catch (Exception exc)
                                {
                                    exc.printStackTrace();
                                }

                                if(AccessActivity.instance.locationName==null)
                                {
                                    message = message.replace("%3", "your location");
                                }
                                else
                                {
                                    if(AccessActivity.instance.locationName!=null)
                                    {
                                        message = message.replace("%3", AccessActivity.instance.locationName);
                                    }
                                }

                                ((TextView) findViewById(R.id.no_results_text)).setText(message);

                                // The second empty result hides the expand button, so the search
                                // cannot be expanded again.
                                findViewById(R.id.expand_search_button).setVisibility(View.GONE);
                                break;
                            }
                        }

                        // An empty page after earlier pages means the data has run out. Setting
                        // the total to the loaded count turns off the "more" footer: for example,
                        // 40 loaded against a reported 45 becomes 40.
                        if ((data != null) && (data.size() == 0))
                        {
                            AccessActivity.instance.merchantTotal = AccessActivity.instance.merchants.size();
                        }

                        if (AccessActivity.instance.merchants.size() == 0)
                        {
                            // The first page takes over the reply's own list object; later pages
                            // are appended to it.
                            AccessActivity.instance.merchants = data;
                        }
                        else
                        {
                            AccessActivity.instance.merchants.addAll(data);
                        }
                        // Sorting runs before buildUniqueMerchants, so the unique list is built
                        // from the sorted merchants.
                        AccessActivity.instance.sortMerchants();

                        if (brandId == 0 && searchTerm == null)
                        {
                            AccessActivity.instance.buildUniqueMerchants();
                        }

                        // If the map was requested while the load was running, the map opens with
                        // the fresh data instead of the list.
                        if (showMap)
                        {
                            openMap();
                        }
                        else
                        {
                            if (brandId == 0 && searchTerm == null)
                            {
                                showOffers(AccessActivity.instance.uniqueMerchants);
                            }
                            else
                            {
                                showOffers(AccessActivity.instance.merchants);
                            }

                            // After a "more" page, the list is scrolled to the first new row. With
                            // 20 rows before and 40 after, row 20 is selected. If no rows were
                            // added, the index is set back to the last row.
                            if (lastCount != 0)
                            {
                                if (brandId == 0 && searchTerm == null)
                                {
                                    if (lastCount >= AccessActivity.instance.uniqueMerchants.size())
                                    {
                                        lastCount = AccessActivity.instance.uniqueMerchants.size() - 1;
                                    }
                                    else if (lastCount >= AccessActivity.instance.merchants.size())
                                    {
                                        lastCount = AccessActivity.instance.merchants.size() - 1;
                                    }
                                }
                                else if (lastCount >= AccessActivity.instance.merchants.size())
                                {
                                    lastCount = AccessActivity.instance.merchants.size() - 1;
                                }

                                ListView offers = (ListView) findViewById(R.id.list_offers);
                                offers.setSelection(lastCount);
                            }
                        }
                    }
                }
                break;

                // Get favorites by category
                case 13:
                {
                    // Replaces the shared categories with the reply, which may be null.
                    AccessActivity.instance.categories = (ArrayList<FavoriteMerchant>) bag.get("data");
                    if (AccessActivity.instance.categories != null)
                    {
                        if (AccessActivity.instance.categories.size() == 0)
                        {
                            final NoResultsDialogRunnable noResultsRunnable = new NoResultsDialogRunnable(
                                    this);
                            // The no-results dialog is posted to the handler, so it runs after
                            // this callback and after showCategories below.
                            handler.post(noResultsRunnable);
                        }
                    }

                    showCategories(AccessActivity.instance.categories);
                    // The label uses gpsLocation; updateLocationLabel falls back to lastLocation
                    // when that is null.
                    updateLocationLabel(AccessActivity.instance.gpsLocation);
                }
                break;

                // Get coupons from an offer
                case 6:
                {
                    ArrayList<Coupon> coupons = ((ArrayList<Coupon>) bag.get("data"));
                    // The coupon list is rebuilt for each reply; a null data entry leaves it
                    // empty.
                    offers = new ArrayList<Coupon>();
                    if (coupons != null)
                    {
                        for (int i = 0; i < coupons.size(); i++)
                        {
                            Coupon coupon = coupons.get(i);
                            // Each coupon is linked to the merchant that was tapped, so later
                            // screens can reach the merchant from the coupon.
                            coupon.merchant = merchant;

                            // While suspended, only coupons with redemptions of 0 or more whose
                            // end date has not passed are kept. Otherwise every coupon is kept.
                            if (AccessActivity.instance.isSuspended())
                            {
                                if (coupon.redemptions >= 0)
                                {
                                    Date end = coupon.getEndDate();
                                    Date now = new Date();
                                    // A coupon is kept up to and including the instant of its end
                                    // date.
                                    if (now.compareTo(end) <= 0)
                                    {
                                        offers.add(coupon);
                                    }
                                }
                            }
                            else
                            {
                                offers.add(coupon);
                            }
                        }
                    }
                    // The offer photo is attached before showMerchant draws the merchant screen
                    // from offers.
                    attachOfferPhoto();
                    Analytics.getInstance();
                    Analytics.logMerchantViewed(merchant.locationIdentifier, merchant.merchantIdentifier, "List");
                    showMerchant();
                }
                break;

                case 18:
                {
                    Toast toast = Toast.makeText (this, getString(R.string.merchant_removed_from_favorites), 2000);
                    toast.show ();
                }
                break;

                case 17:
                {
                    ArrayList<FavoriteMerchant> added = (ArrayList<FavoriteMerchant>) bag.get("data");
                    // Only the first entry of the reply is added. The favorites are then re-sorted
                    // and saved through AccessActivity.
                    FavoriteMerchant favorite = added.get (0);
                    if(AccessActivity.instance.favorites != null)
                    {
                        AccessActivity.instance.favorites.add (favorite);
                    }
                    AccessActivity.instance.sortMerchants ();
                    AccessActivity.instance.saveState ();
                    Toast toast = Toast.makeText (this, getString(R.string.merchant_added_to_favorites), 2000);
                    toast.show ();
                }
                break;

                case 22:
                {
                    // The reply's data list goes to setMoreLocations unchanged.
                    setMoreLocations((ArrayList) bag.get("data"));
                }
                break;
            }
        }
    }

    /**
     * @param reqCode {@inheritDoc}
     * @param resCode {@inheritDoc}
     * @param intent  {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent)
    {
        super.onActivityResult(reqCode, resCode, intent);

        // Cleared on every result. Only the map's refresh result sets it again below.
        returnedFromMerchant = false;
        if (reqCode == 2)
        {
            // Any return from the map ends map mode, so setTab and the merchant reply show the
            // list again.
            showMap = false;
            if (resCode == AccessMapActivity.RESULT_OFFERS_WITH_BRAND)
            {
                // The map's search term becomes both the local searchTerm and the inherited
                // keyword, which later map and "more" requests send.
                searchTerm = intent.getStringExtra("search_term");
                keyword = searchTerm;
                showOffers(AccessActivity.instance.merchants);
            }
            else if (resCode == AccessMapActivity.RESULT_OFFERS)
            {
                // Clearing the brand makes the unique-merchant list the one shown, matching the
                // rule used in setTab.
                brandId = 0;
                searchTerm = intent.getStringExtra("search_term");
                keyword = searchTerm;
                showOffers(AccessActivity.instance.uniqueMerchants);
            }
            else if (resCode == AccessMapActivity.RESULT_BACK)
            {
                searchTerm = null;
                showCategories(AccessActivity.instance.categories);
                updateLocationLabel(AccessActivity.instance.lastLocation);
            }
            else if(resCode== AccessMapActivity.RESULT_REFRESH&&intent!=null)
            {
                returnedFromMerchant = true;
                Bundle data = intent.getExtras();
                // The map returns a merchant id, which is compared as a string, ignoring case,
                // with each merchant's locationIdentifier.
                String merchId = (String)data.get("merchantid");

                ArrayList<MerchantLocation> list = AccessActivity.instance.merchants;

                MerchantLocation loc = null;
                if(list!=null&&list.size()>0)
                {
                    for(int i = 0;i<list.size();i++)
                    {
                        if(merchId.equalsIgnoreCase(""+list.get(i).locationIdentifier))
                        {
                            loc = list.get(i);
                            break;
                        }
                    }
                }

                // If no loaded merchant matches, the map result changes nothing on screen.
                if(loc!=null)
                {
                    merchant = loc;
                    offers = null;
                    // Opens the merchant's screen. Because returnedFromMerchant is set, back from
                    // it reopens the map.
                    FindTabActivity.instance.setTab (STATE_OFFER,true);
                }
            }
        }
        else if (reqCode == 4&&intent!=null)
        {
            Bundle data = intent.getExtras ();

            // Applies the location, radius and place text chosen in SearchActivity, then reloads
            // the categories for them.
            AccessActivity.instance.gpsLocation = (Location)data.get ("Access.SearchActivity.CURRENT_LOCATION");
            Log.i("GPS", "Request search updated coordinates " + AccessActivity.instance.gpsLocation);
            AccessActivity.instance.radius = data.getInt ("Access.SearchActivity.SEARCH_RADIUS");
            currentLocString = data.getString ("Access.SearchActivity.CURRENT_LOC_STRING");

            // Builds the same label as updateLocationLabel, but with the place text returned by
            // SearchActivity.
            String radString = AccessActivity.instance.radius==1?getString (R.string.mile):getString (R.string.miles);
            String locLabel = getString (R.string.offers_string).replace ("%1", AccessActivity.instance.radius+"");
            locLabel = locLabel.replace ("%2", radString+"");
            locLabel = locLabel.replace ("%3", currentLocString + "");

            Button optionsButton = (Button)findViewById (R.id.list_options);
            if(optionsButton!=null)
            {
                optionsButton.setText (locLabel);
            }

            AccessActivity.showProgress(this, true);

            requestCategories();
        }
        else if(intent!=null)
        {
            Bundle data = intent.getExtras();
            // Any other result whose extras carry a MerchantLocation under "data" opens that
            // merchant's screen.
            MerchantLocation loc = (MerchantLocation)data.get ("data");
            if(loc!=null)
            {
                merchant = loc;
                setTab (STATE_OFFER,true);
            }
        }
    }

    /**
     * @param offers {@inheritDoc}
     */
    @Override
    protected final void showOffers(ArrayList offers)
    {
        super.showOffers(offers);

        // A nonzero brand marks the screen as the brand list, so back clears the brand instead of
        // going to the categories.
        if (brandId != 0)
        {
            currentScreen = STATE_OFFERS_BRAND;
        }
        else
        {
            currentScreen = STATE_OFFERS;
        }

        setContentView(R.layout.offers);
        // Drawing the list ends map mode.
        showMap = false;

        findViewById(R.id.offers_map).setOnClickListener(this);
        findViewById (R.id.toplogo).setOnClickListener(this);

        ((EditText) findViewById(R.id.searchedit)).setOnEditorActionListener(new SearchEditorActionListener(this));

        // An empty list replaces the layout with the no-results screen. On this path the expand
        // button is not wired.
        if (offers == null || offers.size() == 0)
        {
            setContentView (R.layout.no_results);
            onScreenChanged ();

            findViewById (R.id.toplogo).setOnClickListener(this);

            String message = getString (R.string.no_results);
            if(nearbyOnly)
            {
                message = getString(R.string.no_results_expanded_search);
            }

            if(searchTerm!=null)
            {
                message = message.replace ("%1", searchTerm);
            }
            else
            {
                message = message.replace ("%1", "anything");
            }

            String catName = CommonUtils.lookupCategoryName(category);
            if (catName != null)
            {
                message = message.replace ("%4", catName);
            }

            if(nearbyOnly)
            {
                message = message.replace("%2", 100+"");
            }
            else
            {
                message = message.replace ("%2", AccessActivity.instance.radius+"");
            }
            try
            {
                Geocoder coder = new Geocoder(this);
                List<Address> addresses;

                addresses = coder.getFromLocation (AccessActivity.instance.lastLocation.getLatitude(),
                        AccessActivity.instance.lastLocation.getLongitude(),
                        1);

                if (addresses.size() != 0)
                {
                    AccessActivity.instance.locationName = addresses.get(0).getLocality();
                    if(AccessActivity.instance.locationName==null||AccessActivity.instance.locationName.length ()<=0)
                    {
                        AccessActivity.instance.locationName = addresses.get(0).getPostalCode();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(AccessActivity.instance.locationName==null)
            {
                message = message.replace("%3", "your location");
            }
            else
            {
                if(AccessActivity.instance.locationName!=null)
                {
                    message = message.replace("%3", AccessActivity.instance.locationName);
                }
            }

            ((TextView) findViewById(R.id.no_results_text)).setText(message);
        }
        else
        {
            ListView list = (ListView) findViewById(R.id.list_offers);

            boolean hasMoreOffers = false;
            // The more-results footer shows only while the server cursor is past the loaded count.
            // The end-of-data marker set in onRequestResult turns it off.
            hasMoreOffers = AccessActivity.instance.merchantTotal > AccessActivity.instance.merchants.size();
            // With no merchants loaded, the footer is never shown.
            if(AccessActivity.instance.merchants.size()==0)
            {
                hasMoreOffers = false;
            }

            if (hasMoreOffers)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                // A new footer is inflated for each list, and moreButton holds it so onItemClick
                // can tell a footer tap from a row tap.
                moreButton = (LinearLayout)inflater.inflate (R.layout.more_btn,null);
                list.addFooterView(moreButton);
            }
            else
            {
                list.removeFooterView(moreButton);
            }

            MerchantListAdapter adapter = new MerchantListAdapter(offers, this);
            // The adapter's flag is set only when no brand filter is active.
            if (brandId == 0 )
            {
                adapter.showMoreButton = true;
            }

            list.setAdapter(adapter);

            // Row taps come back to onItemClick, which acts on them by currentScreen.
            list.setOnItemClickListener(this);
        }
        onScreenChanged();
    }

    private void updateLocationLabel(Location l)
    {
        // If geocoding fails, both stay empty and the label falls back to "your location".
        String postalcode = "";
        String city = "";

        try
        {
            Geocoder coder = new Geocoder(this);

            List<Address> addresses;
            if (l != null)
            {
                // A non-null location also becomes the shared lastLocation, so later geocoding in
                // the no-results text uses it.
                AccessActivity.instance.lastLocation = l;
                addresses = coder.getFromLocation (l.getLatitude(), l.getLongitude(), 1);
            }
            else
            {
                // With no location given, lastLocation is used. If that is also null, the
                // exception is caught and the defaults stay.
                addresses = coder.getFromLocation(AccessActivity.instance.lastLocation.getLatitude(),
                        AccessActivity.instance.lastLocation.getLongitude(),
                        1);
            }

            // An empty address list throws here and is caught, which keeps the defaults.
            Address address = addresses.get(0);
            postalcode = address.getPostalCode();
            city = address.getLocality();
        }
        catch (Exception e)
        {
            // Fall back to the defaults when geocoding fails
        }

        // The singular unit is used only when the radius is exactly 1. For example, radius 1 gives
        // "mile" and radius 25 gives "miles" in %2.
        String radString = AccessActivity.instance.radius==1?getString (R.string.mile):getString (R.string.miles);
        String locLabel = getString (R.string.offers_string).replace ("%1", AccessActivity.instance.radius+"");
        locLabel = locLabel.replace ("%2", radString + "");
        // The city fills %3 first, then the postal code, then "your location".
        if(city!=null&&city.length ()>0)
        {
            locLabel = locLabel.replace ("%3", city + "");
        }
        else
        {
            if (postalcode != null && postalcode.length() > 0)
            {
                locLabel = locLabel.replace ("%3", postalcode + "");
            }
            else
            {
                locLabel = locLabel.replace ("%3", "your location");
            }
        }
        Button optionsButton = (Button)findViewById (R.id.list_options);
        if(optionsButton!=null)
        {
            optionsButton.setText (locLabel);
        }
    }

    /**
     * @param term search term
     */
    final void startSearch(String term)
    {
        Analytics.getInstance();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Search_Term", term);
        FlurryAgent.logEvent("View_Search_Results", parameters);

        // A new search allows the no-results screen with the expand button again.
        noResultsShown = false;
        this.searchTerm = term;
        AccessActivity.showProgress(this, true);
        if (AccessActivity.instance != null)
        {
            AccessActivity.instance.pagesLoaded = 0;
            // A search restarts paging from offset 0 and sets the radius to 25, whatever it was
            // before.
            AccessActivity.instance.radius = 25;
            AccessActivity.instance.merchants = new ArrayList<MerchantLocation>();
        }
        // The request keeps the current category, so a search is limited to that category.
        requestMerchants(category, term);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Rate App Dialog
            case 0:
            {
                // The rate-app dialog shows the app's own label in its text and sends its three
                // buttons to onClick.
                dialog = new Dialog(this);

                dialog.setContentView(R.layout.rate_app_layout);
                dialog.setTitle("Rate Application");
                TextView text = (TextView) dialog.findViewById(R.id.text);
                CharSequence name = getApplicationInfo().loadLabel(getPackageManager());
                text.setText("If you like " + name.toString() + ", please rate it. Thanks!");
                dialog.findViewById(R.id.rate_button).setOnClickListener(this);
                dialog.findViewById(R.id.remind_me_button).setOnClickListener(this);
                dialog.findViewById(R.id.no_button).setOnClickListener(this);

                // The owner is set so the dialog is tied to this activity, which dismisses it
                // through dismissDialog(0).
                dialog.setOwnerActivity(this);
            }
            break;

            case SEARCH_DIALOG_ID:
            {
                dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_dialog);

                // The search dialog's key, focus, OK and cancel handlers are separate listener
                // objects that get this activity, the dialog and, where needed, the text field.
                dialog.setOnKeyListener(new SearchKeyboardToggleListener(this, dialog));
                EditText edit = (EditText) dialog.findViewById(R.id.search_edit);
                edit.setOnFocusChangeListener(new SearchFocusListener(this, dialog));
                Button ok = (Button) dialog.findViewById(R.id.ok_button);
                ok.setOnClickListener(new SearchConfirmClickListener(this, edit, dialog));
                Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
                cancel.setOnClickListener(new SearchCancelClickListener(this, edit, dialog));
            }
            break;

            default:
            {
                // Other dialog ids are built by the superclass.
                dialog = super.onCreateDialog(id);
            }
            break;
        }

        return dialog;
    }

    /**
     * Tells whether the current query has already shown the no-results screen. It picks between
     * the branch with the expand button and the branch without it.
     */
    private boolean noResultsShown = false;
    /**
     * Place text returned by SearchActivity and used in the location label.
     */
    private String currentLocString;

    /**
     * Set when a location search fails. It is cleared when a location is found or the activity
     * resumes.
     */
    private boolean waitingForLocation = false;

    /**
     * Set when the open merchant came from the map, so back from the merchant screen reopens the
     * map.
     */
    private boolean returnedFromMerchant = false;

    // True from openMap until the map returns or showOffers: the list state and the merchants reply reopen the map
    boolean showMap;
    // The "more" footer of the merchant list
    View moreButton;
}
