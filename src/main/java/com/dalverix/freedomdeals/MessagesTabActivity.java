/*
 * Drives the messages tab: a list of messages that can be read, deleted in edit mode, or followed
 * to a merchant's offers, an offer's redeem screen and then savings tracking. setTab records and
 * draws the screen and asks AccessActivity to show this tab, and the back key steps from track to
 * redeem to offers to the list. Replies come into onRequestResult keyed by request code: 8 loads
 * the list and applies read flags, 5 attaches a location to one message at a time through
 * loadIndex, and 9 removes the message chosen in deleteMessage. Read flags sit on the Deal objects
 * and are saved through AccessActivity when a titled message is opened and when the tab pauses.
 */
package com.dalverix.freedomdeals;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalverix.freedomdeals.adapters.MessageAdapter;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.Deal;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Messages tab. It uses the same sub-screen numbers as favorites, but the list screen is 7.
 * Messages live in AccessActivity.instance.messages, and Deal.read marks a message as read.
 */
public class MessagesTabActivity
    extends AccessTabActivity
{
    /**
     * Set in onPause and cleared at the end of onResume, so only a resume after a pause redraws
     * the list.
     */
    private boolean paused;
    /**
     * Reused buffer that holds the first 25 messages after a delete leaves more than 25.
     */
    ArrayList pageItems = new ArrayList();

    /**
     * Index in AccessActivity.instance.messages of the message being deleted; deleteMessage sets
     * it and the reply 9 handler removes that entry.
     */
    int selectedPosition = 0;

    /**
     * Points at the live activity from onCreate until onDestroy and is null outside that span.
     */
    public static MessagesTabActivity instance = null;

    // Sends the delete request (9) for the message at the given list position
    void deleteMessage( int position )
    {
        selectedPosition = position;
        // position indexes AccessActivity.instance.messages directly, so callers must pass a list
        // index rather than a row tag.
        int messageId = ( (Deal) AccessActivity.instance.messages.get( position ) ).messageId;

        final DataBag bag = new DataBag();
        bag.put( new Integer( messageId ), "messageId" );

        final NetworkRequest request = NetworkRequest.create( this );

        if ( AccessActivity.isSuspended() )
        {
            // While suspended, the delete is queued instead of sent; the list entry is removed
            // only in the handler for reply 9.
            BackgroundRequests.getInstance().enqueue( 9, bag );
        }
        else
        {
            AccessActivity.showProgress( this, true );
            request.send( 9, bag );
        }

        Analytics.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // The event is logged whether the request was sent or queued.
        params.put( "Message_Id", "" + messageId );
        FlurryAgent.logEvent( "Message_Deleted", params );
    }

    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        instance = this;
        // Draws the messages list without a reset on first creation.
        setTab( 7, false );
    }

    protected void onStart()
    {
        super.onStart();
        Analytics.getInstance();
        FlurryAgent.onStartSession( this );
    }

    protected void onStop()
    {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession( this );
    }

    protected void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();

        // Read flags are saved on every pause, before paused is set; this needs
        // AccessActivity.instance to be set.
        AccessActivity.instance.saveMessagesRead();

        paused = true;
    }

    public final void resetState()
    {
        // Only the screen number changes; the next onResume with paused set redraws the list.
        currentScreen = 7;
    }

    protected void onResume()
    {
        super.onResume();

        // Only the list screen is redrawn after a pause; the offer, redeem and track screens keep
        // their views.
        if ( currentScreen == 7 && paused )
        {
            setTab( 7, false );
        }

        paused = false;
        // Runs on every resume so AccessActivity shows this tab again.
        onScreenChanged();
    }

    public void onClick( View view )
    {
        if ( view.getId() == R.id.edit_delete )
        {
            // The delete button's tag is the row position plus MessageAdapter.editTagOffset;
            // subtracting the offset gives the list index, so a tag of editTagOffset + 2 targets
            // message 2.
            int pos = (Integer)view.getTag();
            int position = pos - MessageAdapter.editTagOffset;


            // Nothing is deleted here; the position is handed to MessageDeleteCallback, which the
            // confirm dialog calls.
            ConfirmDialog.create( this,
                                  getString(R.string.delete),
                                  getString(R.string.delete_message),
                                  new MessageDeleteCallback( this, position ),
                                  getString(R.string.yes),
                                  getString(R.string.no) ).show();
        }
        else
        {
            switch ( view.getId() )
            {
                case R.id.messages_edit:
                    final ListView list = (ListView)findViewById(R.id.message_list);
                    MessageAdapter adapter = (MessageAdapter)list.getAdapter();

                    // With no adapter yet, the button does nothing.
                    if (adapter != null)
                    {
                        // Edit mode flips, and the button text follows the new state: Done while
                        // editing, Edit otherwise.
                        boolean editMode = !adapter.isEditMode();
                        adapter.setEditMode(editMode);
                        if (adapter.isEditMode()) ((Button)findViewById(R.id.messages_edit)).setText(R.string.done);
                        else ((Button)findViewById(R.id.messages_edit)).setText(R.string.edit);
                    }
                    break;
                case R.id.track_done_button:
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow( view.getWindowToken(), 0);

                    final DataBag bag = new DataBag();

                    // redemptionid comes from AccessActivity.instance, so a redemption must
                    // already be recorded there.
                    bag.put( AccessActivity.instance.redemptionId, "redemptionid" );
                    EditText amount = (EditText)findViewById( R.id.track_amount );
                    // Empty text sends 0; other text must parse as a float, e.g. "7" sends 7.0f,
                    // and text that does not parse throws NumberFormatException.
                    if (amount.getText().toString() != null &&
                        amount.getText().toString().length() > 0 )
                      bag.put( Float.parseFloat(amount.getText().toString()), "savedValue" );
                    else
                      bag.put( 0f, "savedValue" );

                    final NetworkRequest request = NetworkRequest.create( this );

                    // 11: saves the tracked redemption amount
                    if ( AccessActivity.isSuspended()  )
                    {
                        // While suspended, the request is queued and no progress is shown.
                        BackgroundRequests.getInstance().enqueue( 11, bag );
                    }
                    else
                    {
                        AccessActivity.showProgress( this, true );
                        request.send( 11, bag );
                    }
                    // Returns to the redeem screen without waiting for the reply.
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
    }

    protected final void onScreenChanged()
    {
        // The call is skipped while AccessActivity.instance is null.
        if ( AccessActivity.instance != null )
        {
            AccessActivity.instance.showOnUiThread( this );
        }
    }

    public void onItemClick( AdapterView parent, View view, int position, long id )
    {
        switch ( currentScreen )
        {
            case 3:
                // The offer is read from offers at the tapped position; while suspended this is
                // the filtered list built by reply 6, so positions follow that list.
                offer = (Coupon)offers.get( position );
                // The redeem type tag is unboxed to int, so a row without it throws
                // NullPointerException.
                int redeemType = (Integer)view.getTag( R.id.REDEEM_TYPE );

                // An offer with redemptions above 0 goes through the one-time-offer dialog;
                // otherwise it is redeemed directly with a RedeemOfferTask for this tab.
                if ( offer.redemptions > 0 )
                {
                    CommonUtils.showOneTimeOfferDialog( this, offer, redeemType );
                }
                else
                {
                    RedeemOfferTask task = new RedeemOfferTask( this, redeemType );
                    AccessActivity.instance.redeemOffer(offer, redeemType, task );
                }
                break;
            case 4:
            case 5:
                break;
            default:
                // Any other screen is treated as the messages list, and position indexes
                // AccessActivity.instance.messages.
                final Deal message = (Deal) AccessActivity.instance.messages.get(position);

                // A message with a non-empty title is read in place without going through setTab;
                // the branches below apply only to untitled messages and are tried in order.
                if (message.title != null && message.title.length() > 0)
                {
                    String msg = message.title;
                    if (message.subtitle != null && message.subtitle.length() > 0)
                    {
                        msg += "\n\n" + message.subtitle;
                    }

                    Html.fromHtml(msg);

                    // read is set before refreshUi, showMessage and the adapter refresh, so all of
                    // them see the message as read, and saveMessagesRead then stores it.
                    message.read = true;
                    AccessActivity.instance.refreshUi();
                    AccessActivity.instance.showMessage(message);

                    final ListView list = (ListView)findViewById( R.id.message_list );
                    ( (MessageAdapter)(list.getAdapter()) ).notifyDataSetChanged();

                    AccessActivity.instance.saveMessagesRead();

                }
                else if ( message.details != null &&  message.offerId != 0 )
                {
                    // A message with details and a non-zero offerId opens the redeem screen for
                    // that offer and its merchant.
                    offer = message.details;
                    merchant = message.details.merchant;

                    setTab( 4, true );
                }
                else if ( message.location != null )
                {
                    // Next, a message with a location opens that merchant's offers; reset clears
                    // any old offers first.
                    merchant = message.location;
                    setTab( 3, true );
                }
                else if ( message.details != null && message.details.merchant != null )
                {
                    // Last, the merchant inside details opens its offers; a message that matches
                    // none of these cases does nothing.
                    merchant = message.details.merchant;
                    setTab( 3, true );
                }
                break;
        }
    }

    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Only the first event of a held back key is handled.
        if ( keyCode == KeyEvent.KEYCODE_BACK &&
             event.getRepeatCount() == 0 )
        {
            switch ( currentScreen )
            {
                // Back from offers goes straight to the list, from redeem back to offers, and from
                // track back to redeem; the list screen falls through to the base class.
                case 3:
                    setTab( 7, false );
                    return true;
                case 4:
                    setTab( 3, false );
                    return true;
                case 5:
                    setTab( 4, false );
                    return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Index of the message that the next reply 5 fills; each reply 5 advances it, and other
     * replies that reach the bottom of onRequestResult reset it.
     */
    private int loadIndex;

    // Tabs: 3 merchant offers, 4 redeem, 5 track, anything else the messages list
    public final void setTab( int newTab, boolean reset )
    {
        currentScreen = newTab;

        // Reset only matters for tab 3, where it drops the old offers.
        if ( reset )
        {
            switch ( currentScreen )
            {
                case 3:
                    offers = null;
                    break;
            }
        }

        switch ( currentScreen )
        {
            // merchant must be set before tab 3, because its identifiers are logged.
            case 3:
                Analytics.getInstance();
                Analytics.logMerchantViewed( merchant.locationIdentifier, merchant.merchantIdentifier, "Messages" );
                showMerchant();
                break;
            case 4:
                showCoupon();
               break;
            case 5:
                showTrackSavings();
                break;
            default:
                // Returning to the list clears offer and merchant, reloads read flags from the
                // cache and redraws with showMessages(null).
                offer = null;
                merchant = null;
                AccessActivity.instance.loadMessagesReadFromCache();
                showMessages( null );
                break;
        }
        onScreenChanged();
    }

    public final void onRequestResult( int requestCode,
                                       DataBag result,
                                       int error,
                                       NetworkRequest request,
                                       Exception exception )
    {
        // Requests 8, 6 and 5 keep the progress indicator. Each hides it on its own path: 8 at the
        // end, 6 when its reply is handled.
        if ( requestCode != 8 &&
             requestCode != 6 &&
             requestCode != 5
           )
              AccessActivity.showProgress( this, false );

        // A failed reply hides progress even for 8, 6 and 5, and always shows the error dialog,
        // with no check of the suspended state.
        if ( result == null )
        {
            AccessActivity.showProgress( this, false );
            CommonUtils.showServiceErrorDialog( 100, requestCode, result, error, exception, this );
        }
        else
        {
            switch ( requestCode )
            {
                case 6: // merchant offers
                    // Offers are shown only if the merchant screen is still open. Otherwise the
                    // progress is hidden and this falls through to the shared loadIndex update.
                    if ( currentScreen == 3 )
                    {
                        AccessActivity.showProgress( this, false );
                        ArrayList coupons = (ArrayList) (result.get( "data" ));
                        offers = new ArrayList();
                        for ( int i = 0; i < coupons.size(); ++i )
                        {
                            Coupon coupon = (Coupon) coupons.get( i );
                            // Each coupon is linked to the current merchant before the suspended
                            // filter runs.
                            coupon.merchant = merchant;
                            // While suspended, only coupons with redemptions of at least 0 whose
                            // end date is now or later are listed. When online, all are listed.
                            if (AccessActivity.isSuspended())
                            {
                                if (coupon.redemptions >= 0)
                                {
                                    // For example, while suspended, a coupon that ended yesterday
                                    // gives a positive compareTo and is dropped, one ending later
                                    // today is kept, and one with negative redemptions is dropped
                                    // before its date is checked.
                                    Date now = new Date();
                                    Date end = coupon.getEndDate();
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
                        attachOfferPhoto();
                        Analytics.getInstance();
                        Analytics.logMerchantViewed( merchant.locationIdentifier, merchant.merchantIdentifier, "Message" );
                        showMerchant();
                        // return skips the loadIndex update at the bottom.
                        return;
                    }
                    AccessActivity.showProgress( this, false );
                    break;
                case 22:
                    setMoreLocations( (ArrayList) ( result.get( "data" ) )
                    );
                    return;
                case 17: // merchant added to favorites
                    final ArrayList<FavoriteMerchant> merchants = ( (ArrayList<FavoriteMerchant>) ( result.get( "data" ) ) );
                    // Only the first merchant in data is used, and the code expects at least one;
                    // a null or empty list throws before progress is hidden.
                    FavoriteMerchant merchant = merchants.get( 0 );
                    AccessActivity.instance.favorites.add( merchant );
                    AccessActivity.instance.sortMerchants();
                    AccessActivity.showProgress( this, false );
                    Toast.makeText( this,
                            getString( R.string.merchant_added_to_favorites ),
                            2000 ).show();
                    return;
                case 18: // merchant removed from favorites
                    AccessActivity.showProgress( this, false );
                    Toast.makeText( this,
                            getString( R.string.merchant_removed_from_favorites ),
                            2000 ).show();
                    return;
                case 8: // messages list
                    // The reply replaces the shared list; null data leaves messages null and skips
                    // the read flags.
                    AccessActivity.instance.messages = ( (ArrayList) ( result.get( "data" ) ) );
                    if (AccessActivity.instance.messages != null)
                    {
                        //Apply read flags.
                        for (int i = 0; i < AccessActivity.instance.messages.size();i++)
                        {
                            final Deal msg = (Deal) AccessActivity.instance.messages.get(i);
                            // Each message is checked against every stored read id, so n messages
                            // and m ids cost n times m comparisons; a match sets read, and nothing
                            // here clears a flag.
                            for (int j = 0;j < AccessActivity.instance.readMessageIds.size();j++)
                            {
                                if (msg.messageId == ((Integer) AccessActivity.instance.readMessageIds.get(j)).intValue())
                                {
                                    msg.read = true;
                                }
                            }
                        }
                    }

                    // loadIndex restarts at 0 so that reply 5s fill messages from the first one.
                    loadIndex = 0;
                    AccessActivity.instance.loadMessagesReadFromCache();

                    AccessActivity.instance.refreshUi();
                    break;
                case 5: // merchant location of the message at loadIndex
                    ArrayList locations = (ArrayList) result.get( "data" );
                    if ( locations != null && locations.size() > 0 && AccessActivity.instance.messages != null )
                    {
                        Deal message = (Deal) AccessActivity.instance.messages.get( loadIndex );
                        if ( message.details != null )
                        {
                            message.details.merchant = (MerchantLocation) locations.get( 0 );
                        }
                        message.location = (MerchantLocation) locations.get( 0 );
                    }
                    // loadIndex advances even when the reply is empty or messages is null, so
                    // later replies stay matched to later messages; after reply 8, for example,
                    // the first reply 5 fills message 0 and leaves loadIndex at 1.
                    loadIndex++;
                    // return keeps the progress shown at the top and skips the bottom block.
                    return;
                case 9: // message deleted
                {
                    final MessageAdapter adapter = ((MessageAdapter) ((ListView) findViewById(R.id.message_list)).getAdapter());
                    // Removes the entry at selectedPosition set by deleteMessage; the handler does
                    // not read a message id from the reply.
                    AccessActivity.instance.messages.remove(selectedPosition);

                    // Refresh the whole list once the last message is deleted
                    if (AccessActivity.instance.messages.size() == 0)
                    {
                        // An empty list is passed to showMessages rather than to the adapter.
                        showMessages(AccessActivity.instance.messages);
                        return;
                    }
                    else if (AccessActivity.instance.messages.size() > 25)
                    {
                        // Show only the first 25 messages
                        pageItems.clear();
                        // For example, 27 messages minus one deleted leaves 26, so pageItems gets
                        // indexes 0 to 24 and the 26th is not shown.
                        for (int i = 0; i < 25; ++i)
                        {
                            pageItems.add(AccessActivity.instance.messages.get(i));
                        }

                        adapter.setItems(pageItems);
                        // Edit mode is set again after the items change, so the delete buttons
                        // stay visible.
                        adapter.setEditMode(true);

                        return;
                    }
                    else
                    {
                        // 25 or fewer remaining messages are handed to the adapter in full.
                        adapter.setItems( AccessActivity.instance.messages );
                        adapter.setEditMode(true);

                        return;
                    }
                }
            }

            // Every case that breaks instead of returning ends here. This sets loadIndex to the
            // message count, except after 8, which starts the location replies again at 0.
            if ( requestCode != 8 && AccessActivity.instance.messages != null )
            {
                loadIndex = AccessActivity.instance.messages.size();
            }
            else
            {
                loadIndex = 0;
            }

            // Only reply 8 redraws the list here and hides the progress it kept at the top.
            if ( requestCode == 8 )
            {
                showMessages( AccessActivity.instance.messages );

                AccessActivity.showProgress( this, false );
            }
        }
    }
}
