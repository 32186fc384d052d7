/*
 * Drives the favorites tab, which moves from a sorted list of favorite merchants to one merchant's
 * offers, then to redeeming an offer and tracking the amount saved. Navigation goes through
 * setTab, which records the screen, draws it and asks AccessActivity to show this tab; the back
 * key walks the same path in reverse. Network replies arrive in onRequestResult keyed by request
 * code, and replies 19 and 17 update the favorites list held by AccessActivity.instance before the
 * list is redrawn. When a request fails, the activity marks AccessActivity suspended, then either
 * falls back to stored favorites, queues the request in BackgroundRequests, or shows an error
 * dialog.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.DealComparator;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Favorites tab. It keeps a sub-screen number in currentScreen: 6 is the sorted favorites list, 3 is the
 * offers of one merchant, 4 is redeem and 5 is track. AccessActivity.instance holds the shared
 * favorites list.
 */
public class FavoritesTabActivity
    extends AccessTabActivity
    implements AdapterView.OnItemSelectedListener, ResponseCallback
{
    /**
     * Set by onPause and cleared at the end of onResume, so onResume can tell a return from the
     * background apart from the first resume after onCreate.
     */
    private boolean paused;

    /**
     * Points at the live activity from onCreate until onDestroy and is null outside that span, so
     * code reaching it through the static field must check for null.
     */
    public static FavoritesTabActivity instance = null;


    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        instance = this;

        // sortOrder is set to 0 before the first setTab, so the first list is sorted with
        // comparator 0, and a later spinner selection of index 0 counts as no change in
        // onItemSelected.
        sortOrder = 0;
        // Draws the favorites list without a network request; the items come from
        // AccessActivity.instance.favorites.
        setTab( 6, false );
        final Spinner sortSpinner = (Spinner)findViewById( R.id.favorites_sort );
        sortSpinner.setOnItemSelectedListener( this );

        final View sort = findViewById(R.id.sort_btn );
        sort.setOnClickListener( new FavoritesSortSpinnerClickListener( this ) );

    }

    protected void onStart()
    {
        super.onStart();
        Analytics.getInstance();
        // The Flurry session opened here is closed in onStop, so the two calls stay paired.
        FlurryAgent.onStartSession( this );
    }

    protected void onStop()
    {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession( this );
    }

    protected void onPause()
    {
        super.onPause();
        this.paused = true;
    }

    /**
     * Only the screen number changes here; the list is redrawn when the next onResume finds paused
     * set.
     */
    public final void resetState()
    {
        currentScreen = 6;
    }

    protected void onResume()
    {
        super.onResume();

        // Only the list screen is redrawn and re-sorted from the shared favorites after a pause;
        // the offers, redeem and track screens keep what they showed.
        if ( currentScreen == 6 && paused )
        {
            setTab( 6, false );
            final View sort = findViewById(R.id.sort_btn );
            if (sort != null)
                sort.setOnClickListener( new FavoritesSortSpinnerOpener( this ) );
        }

        paused = false;
        // Runs on every resume, whatever the screen, so AccessActivity shows this tab again.
        onScreenChanged();
    }

    protected final void onScreenChanged()
    {
        // The call is skipped while AccessActivity.instance is null.
        if ( AccessActivity.instance != null )
        {
            AccessActivity.instance.showOnUiThread( this );
        }
    }


  protected void onDestroy()
  {
    // The static field is cleared before super.onDestroy, so later lookups through it find null
    // instead of a destroyed activity.
    instance = null;
      super.onDestroy();
  }

    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.track_done_button:
                // Hides the keyboard opened for the amount field before the request goes out.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( view.getWindowToken(), 0);

                final DataBag bag = new DataBag();

                // redemptionId is read from AccessActivity.instance, so a redemption must already
                // be recorded there before the track screen is used.
                bag.put( AccessActivity.instance.redemptionId, "redemptionid" );
                EditText amount = (EditText)findViewById( R.id.track_amount );
                // Empty text sends 0; other text goes through Float.parseFloat, e.g. "12.5" sends
                // 12.5f, and text that is not a number throws NumberFormatException.
                if ( amount.getText().toString().length() > 0 )
                    bag.put( Float.parseFloat( amount.getText().toString() ), "savedValue" );
                else
                    bag.put( 0f, "savedValue" );

                final NetworkRequest request = NetworkRequest.create( this );

                // 11: saves the tracked redemption amount
                if ( AccessActivity.isSuspended()  )
                {
                    // While suspended, the request is queued in BackgroundRequests instead of
                    // sent, and no progress is shown.
                    BackgroundRequests.getInstance().enqueue( 11, bag );
                }
                else
                {
                    AccessActivity.showProgress( this, true );
                    // The reply comes back through onRequestResult, which hides the progress.
                    request.send( 11, bag );
                }
                // Returns to the redeem screen right away, without waiting for the reply.
                setTab( 4, false );
                break;
            case R.id.coupon_track:
                setTab( 5, false );
                break;
            default:
                super.onClick( view );
                break;
        }
    }

    public void onItemClick( AdapterView parent, View view, int position, long id )
    {
        switch ( currentScreen )
        {
            case 3:
                // The offer is read from the list adapter at the tapped position.
                ListView list = (ListView)findViewById( R.id.merchant_offers );
                offer = (Coupon)list.getAdapter().getItem( position );
                // The redeem type comes from a tag on the row view under R.id.REDEEM_TYPE; it is
                // unboxed to int, so a row without that tag throws NullPointerException.
                int redeemType = (Integer)view.getTag( R.id.REDEEM_TYPE );

                // An offer with redemptions above 0 goes through the one-time-offer dialog; 0 or
                // below goes straight to AccessActivity.redeemOffer with a RedeemOfferTask for
                // this tab.
                if ( offer.redemptions > 0 )
                {
                   CommonUtils.showOneTimeOfferDialog( this, offer, redeemType );
                }
                else
                {
                    RedeemOfferTask task = new RedeemOfferTask( this, redeemType );
                    AccessActivity.instance.redeemOffer(offer, redeemType, task);
                }
                break;
            case 4:
            case 5:
                // Taps on the redeem and track screens are ignored.
                break;
            default:
                list = (ListView)findViewById( R.id.favorite_list );
                // Any other screen is treated as the favorites list: the merchant and its coupons
                // are taken from the tapped FavoriteMerchant.
                merchant = ( (FavoriteMerchant)list.getAdapter().getItem( position ) ).merchant;
                offers = ( (FavoriteMerchant)list.getAdapter().getItem( position ) ).coupons;

                attachOfferPhoto();
                // With reset true, setTab shows progress and requests fresh offers; the coupons
                // just copied are shown until reply 6 replaces them.
                setTab( 3, true );
                break;
        }
    }

    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Only the first event of a held back key is handled; repeats go to the base class.
        if ( keyCode == KeyEvent.KEYCODE_BACK &&
             event.getRepeatCount() == 0 )
        {
            switch ( currentScreen )
            {
                // Back from offers returns to the list and gives the sort button a fresh click
                // listener; back from redeem goes to offers, and back from track goes to redeem.
                case 3:
                    setTab( 6, false );
                    final View sort = findViewById(R.id.sort_btn );
                    if ( sort != null )
                    {
                        sort.setOnClickListener( new FavoritesSortSpinnerReopener( this ) );
                    }

                    return true;
                case 4:
                    setTab( 3, false );
                    return true;
                case 5:
                    setTab( 4, false );
                    return true;
            }
        }
        // On the list screen, or for any other key, the base class handles the event.
        return super.onKeyDown( keyCode, event );
    }

    // Tabs: 3 merchant offers, 4 redeem, 5 track, anything else the favorites list
    public final void setTab( int newTab, boolean reset )
    {
        currentScreen = newTab;

        // Only tab 3 reacts to reset: it shows progress and asks for the merchant's offers, whose
        // reply arrives later as request 6.
        if ( reset )
        {
            switch ( currentScreen )
            {
                case 3:
                    AccessActivity.showProgress( this, true );
                    requestMerchantOffers();
                    break;
            }
        }

        // The screen is drawn at once either way; tab 3 reads merchant's identifiers, so merchant
        // must be set before setTab(3, ...).
        switch ( currentScreen )
        {
            case 3:
                Analytics.getInstance();
                Analytics.logMerchantViewed( merchant.locationIdentifier, merchant.merchantIdentifier, "Favorites" );
                showMerchant();
                break;
            case 4:
               showCoupon();
               break;
            case 5:
                showTrackSavings();
                break;
            default:
                // The list screen passes null to updateList, which still re-sorts the shared
                // favorites afterwards.
                updateList( null );
                break;
        }
        onScreenChanged();
    }

    protected final void updateList( ArrayList items )
    {
        // The base update runs first and the sort second, so the shared favorites end up in
        // sortOrder order even when items is null.
        super.updateList(items);
        if ( AccessActivity.instance.favorites != null )
        {
            Collections.sort( AccessActivity.instance.favorites, new DealComparator( this.sortOrder ) );
        }
    }

    public final void onRequestResult( int requestCode,
                                       DataBag result,
                                       int error,
                                       NetworkRequest request,
                                       Exception exception )
    {
        // Progress is hidden for every reply, whether it succeeded or failed.
        AccessActivity.showProgress( this, false );

        if ( result == null )
        {
            // wasSuspended is read before setSuspended(true), so the error dialog below appears
            // only for the first failure; for example, a failed request 6 while online shows the
            // dialog and sets suspended, and the next failure stays silent.
            final boolean wasSuspended = AccessActivity.instance != null ? AccessActivity.isSuspended() : false;
            if ( AccessActivity.instance != null ) AccessActivity.instance.setSuspended( true );

            // Requests 19 and 7 each have their own fallback and never show the dialog.
            if ( requestCode == 19 )
            {
                // Fall back to the locally stored favorites
                if ( AccessActivity.instance != null )
                {
                    AccessActivity.instance.loadFavoritesFromFile();
                    updateList( AccessActivity.instance.favorites );
                }
            }
            else if (requestCode == 7)
            {
                // Retry later in the background with the same parameters
                if ( request != null && request.params != null )
                {
                    // If request or its params are null, nothing is queued.
                    BackgroundRequests.getInstance().enqueue( 7, request.params );
                }
            }
            else if ( !wasSuspended )
            {
                CommonUtils.showServiceErrorDialog( 100, requestCode, result, error, exception, this );
            }
        }
        else
        {
            switch ( requestCode )
            {
                case 6: // merchant offers
                    // The reply's data list replaces offers in full, and each coupon is then given
                    // the current merchant before the screen is redrawn.
                    offers = ( (ArrayList) (result.get( "data" )) );
                    for ( int i = 0; i < this.offers.size(); ++i )
                    {
                        ( (Coupon) ( this.offers.get( i ) ) ).merchant = merchant;
                    }
                    attachOfferPhoto();
                    Analytics.getInstance();
                    Analytics.logMerchantViewed( merchant.locationIdentifier, merchant.merchantIdentifier, "Favorites" );
                    showMerchant();
                    break;
                case 22:
                    setMoreLocations( (ArrayList) ( result.get( "data" ) )
                                        );
                    break;
                case 19: // favorites list
                    // The new list replaces the shared favorites, sortMerchants runs on it, and
                    // updateList then re-sorts it by this tab's sortOrder.
                    AccessActivity.instance.favorites = (ArrayList<FavoriteMerchant>)(result.get( "data" ));
                    AccessActivity.instance.sortMerchants();
                    updateList( AccessActivity.instance.favorites );
                    break;
                case 17: // merchant added to favorites
                    final ArrayList<FavoriteMerchant> merchants = ( (ArrayList<FavoriteMerchant>) ( result.get( "data" ) ) );
                    // A null or empty data list counts as failure; on success only the first
                    // merchant of the reply is added.
                    if ( merchants != null && merchants.size() > 0 )
                    {
                        FavoriteMerchant merchant = merchants.get( 0 );
                        AccessActivity.instance.favorites.add( merchant );
                        AccessActivity.instance.sortMerchants();
                        Toast.makeText( this,
                                getString( R.string.merchant_added_to_favorites ),
                                2000 ).show();
                    }
                    else
                    {
                        Toast.makeText( this,
                                "Failed to add merchant to favorites.  Note that you cannot add a merchant with no offers to favorites.",
                                Toast.LENGTH_LONG ).show();
                    }
                    break;
                case 18: // merchant removed from favorites
                    Toast.makeText( this,
                            getString( R.string.merchant_removed_from_favorites ),
                            2000 ).show();
                    break;
                case 7:
                    // Reply 7 clears offers.
                    offers = null;
                    break;
            }
        }
    }

    protected void onPrepareDialog( int id, Dialog dialog )
    {
        super.onPrepareDialog( id, dialog );
    }

    protected Dialog onCreateDialog( int id )
    {
        return super.onCreateDialog( id );
    }

    public void onItemSelected(AdapterView av, View view, int i, long l)
    {
        // This acts only on the list screen and only when the index differs from sortOrder, so
        // picking the current order again does nothing; sortOrder is updated even when there are
        // no favorites yet, so the next updateList uses it.
        if (currentScreen == 6 && sortOrder != i)
        {
            sortOrder = i;

            // Sort the list
            if (AccessActivity.instance.favorites != null)
            {
                Analytics.getInstance();
                // The Flurry event carries the label at the same index of R.array.sort_orders;
                // index 2, for example, sends that array's third entry as "Sort".
                String order = getResources().getStringArray(R.array.sort_orders)[i];
                Map<String, String> params = new HashMap<String, String>();
                params.put("Sort", order);
                FlurryAgent.logEvent("Touched_Sort", params);

                Collections.sort(AccessActivity.instance.favorites, new DealComparator(i));
                updateList(AccessActivity.instance.favorites);
            }
        }
    }

}
