/*
 * Runs the saved-savings tab: a list of saved redemptions with month, year and total filters, an
 * edit mode for deleting entries, and a numeric dialog for entering a saved amount. Drilling down
 * moves through screen states 8 (list), 3 (merchant), 4 (coupon) and 5 (track savings), which
 * setTab displays and onKeyDown walks back. Entries live in the shared redemptions
 * list; positions from taps and delete tags index the shown (period-filtered) rows, so the entry
 * is taken from the list's adapter. Network calls go out with numeric request codes and are handled in onRequestResult;
 * calls made while the app is suspended are queued in BackgroundRequests instead.
 */
package com.dalverix.freedomdeals;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalverix.freedomdeals.adapters.SavedItemAdapter;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SavedTabActivity extends AccessTabActivity {

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static SavedTabActivity instance;

	/**
	 * Built once in onCreateDialog and refilled each time in onPrepareDialog.
	 */
	Dialog dialog;
	EditText dialogEditText;
	String dialogText = "";	
	/**
	 * Row index recorded by deleteRedemption; the code-16 reply removes that index from
	 * redemptions.
	 */
	int selectedPosition = 0;
	
	/**
	 * The same value as dialogId, so showDialog(dialogId) in onClick builds this dialog.
	 */
	static final int SAVED_AMOUNT_DIALOG = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		instance = this;
		// The activity starts on the saved list, state 8.
		setTab(8, false);

	}

	/**
	 * Sends the request that removes the saved entry at the given position.
	 */
	final void deleteRedemption(int position) {
		// Must be set before sending, because the reply handler uses it to know which row to
		// remove.
		selectedPosition = AccessActivity.instance.redemptions.indexOf(((ListView) findViewById(R.id.saved_list)).getAdapter().getItem(position));
		int redemptionId = ((OfferDetails) AccessActivity.instance.redemptions.get(selectedPosition)).redemptionId;
		DataBag inBag = new DataBag();
		inBag.put(new Integer(redemptionId), "redeemedOfferID");
		NetworkRequest req = NetworkRequest.create(this);
		// While suspended, the request is queued with no progress shown. Otherwise progress stays
		// up until onRequestResult.
		if (AccessActivity.instance.isSuspended()) {
			BackgroundRequests.getInstance().enqueue(16, inBag);
		} else {
			AccessActivity.showProgress(this, true);
			req.send(16, inBag);
		}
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
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/**
	 * Set in onPause and cleared in onResume, so onResume can tell a return from a first start.
	 */
	private boolean paused;	

	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}
	
	/**
	 * Only changes the state value; nothing is redrawn until the next state change or resume.
	 */
	public final void resetState(){
		currentScreen=8;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// On returning to the list, the list state is re-entered so it is rebuilt.
		if(currentScreen==8 && paused){
			setTab(8,false);
		}
		paused=false;		
		onScreenChanged();		
	}
	
	
	@Override
	protected final void onScreenChanged(){
		if(AccessActivity.instance!=null)AccessActivity.instance.showOnUiThread(this);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ID 7 produces a dialog; any other ID returns null.
		switch (id) {
		case SAVED_AMOUNT_DIALOG:
			dialog = new Dialog(this);
			dialog.setTitle(this.getString(R.string.isaved));
			dialog.setCancelable(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.savedoffer_popup, null);
			dialogEditText = (EditText) layout.findViewById(R.id.regEditText1);
			// Decimal numeric input allows amounts such as 12.50.
			dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			dialogEditText.requestFocus();
			dialogText = dialogEditText.getText().toString();
			dialogEditText.addTextChangedListener(new SavedAmountTextWatcher(this));
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			layout.findViewById(R.id.regOkButton).setOnClickListener(
					new SavedAmountSaveClickListener(this));
			layout.findViewById(R.id.regCancelButton).setOnClickListener(
					new SavedAmountCancelClickListener(this));

			dialog.setContentView(layout);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every show, so the field reflects the button last tapped. The "?" and "$" are
		// stripped: "$12.50" becomes "12.50", and "?" becomes empty. The cursor is placed at the
		// end.
		switch (id) {
		case SAVED_AMOUNT_DIALOG:
			EditText text = (EditText) dialog.findViewById(R.id.regEditText1);
			if (tappedButton != null) {
				text.setText(tappedButton.getText().toString().replace("?", "").replace("$", ""));
				text.setSelection(text.getText().length());
			}
			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;

		}
	}

	/**
	 * Set in onClick just before showDialog, so onPrepareDialog can read its text.
	 */
	Button tappedButton = null; // the button on which a tap occurred

	/**
	 * Always switches edit mode off, so the button always ends with the edit label. Called before
	 * changing the period tab.
	 */
	private void refreshEditButton(){
		ListView tapped = (ListView) findViewById(R.id.saved_list);
		SavedItemAdapter adapter = (SavedItemAdapter) tapped.getAdapter();
		if(adapter!=null){
			adapter.setEditMode(false);
			if(adapter.isEditMode()){
				((Button)findViewById(R.id.saved_edit)).setText(R.string.done);
			}else{
				((Button)findViewById(R.id.saved_edit)).setText(R.string.edit);					
			}
		}	
	}
	
	final int dialogId = 7;
	
	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.edit_delete){
			
			// The delete button's tag holds the row position plus SavedItemAdapter.tagBase; for
			// example, a tag of tagBase+3 points to row 3.
			int position = ((Integer)v.getTag()).intValue()-SavedItemAdapter.tagBase;				
			OfferDetails redemption = (OfferDetails) ((ListView) findViewById(R.id.saved_list)).getAdapter().getItem(position);
						
			String name = redemption.locationName;
			if(name==null) name = "";
			
			// "%1" in the message is replaced with the entry description, or with an empty string
			// when the description is null. The delete only starts if the listener confirms.
			ConfirmDialog cd=ConfirmDialog.create(this, getString(R.string.delete),getString(R.string.delete_savings).replace("%1", name),new SavedDeleteCallback(this, position),this.getString(R.string.yes),
				this.getString(R.string.no)
				);
			cd.show();
		
		} else if(v.getTag()!=null && v.getTag() instanceof OfferDetails){
			OfferDetails offer=(OfferDetails)v.getTag();
			Analytics.getInstance();
			int offerId = offer.offerId;
			int locationId = offer.locationId;
		 	Map<String, String> resultValues = new HashMap<String,String>();
		 	resultValues.put("Offer_Id", ""+offerId);
		 	resultValues.put("Location_Id", ""+locationId);			 
		 	FlurryAgent.logEvent("Touched_Saved", resultValues);
		
			// Any view tagged with an OfferDetails is treated as a Button here.
			tappedButton = (Button) v;
			showDialog(dialogId);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(dialogEditText, 0);						
			return;
		} else {				
			switch (v.getId()) {
			case R.id.saved_edit:
							
				ListView tapped = (ListView) findViewById(R.id.saved_list);
				SavedItemAdapter adapter = (SavedItemAdapter) tapped.getAdapter();
				if(adapter!=null){
					// Toggles edit mode and sets the button label to match: done while editing,
					// edit otherwise.
					adapter.setEditMode(!adapter.isEditMode());
					if(adapter.isEditMode()){
						((Button)findViewById(R.id.saved_edit)).setText(R.string.done);
					}else{
						((Button)findViewById(R.id.saved_edit)).setText(R.string.edit);					
					}
				}
				break;
			case R.id.saved_monthtab:
				// Tapping the tab that is already selected does nothing, which avoids refiltering.
				// Periods are 0 for month, 1 for year and 2 for total.
				if(savedPeriod==0) break;
				refreshEditButton();
				selectSavedTab(0); // month
				break;			
			case R.id.saved_yeartab:
				if(savedPeriod==1) break;
				refreshEditButton();
				selectSavedTab(1); // year
				break;
			case R.id.saved_totaltab:		
				if(savedPeriod==2) break;
				refreshEditButton();
				selectSavedTab(2); // total
				break;										
				
			case R.id.coupon_track:
				setTab(5,false);					
				break;
										
			case R.id.track_done_button: {				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				DataBag bag=new DataBag();
				// The redemption ID sent is the shared redemptionId value, not a field of this
				// screen.
				bag.put(AccessActivity.instance.redemptionId, "redemptionid");					
				EditText amt=(EditText)findViewById(R.id.track_amount);
				// An empty amount sends 0 as the saved value.
				if(amt.getText().toString()!=null && amt.getText().toString().length()>0){
					bag.put(Float.valueOf(Float.parseFloat(amt.getText().toString())), "savedValue");
				}else{
					bag.put(Float.valueOf(0), "savedValue");
				}					
				NetworkRequest req=NetworkRequest.create(this);
				if(AccessActivity.instance.isSuspended()){
					BackgroundRequests.getInstance().enqueue(ACCESSSERVICES_SAVEVALUEOFREDEMPTION,bag);
				}else{
					AccessActivity.showProgress(this, true);
					req.send(ACCESSSERVICES_SAVEVALUEOFREDEMPTION, bag);
				}					
				// Moves to the coupon state right away, without waiting for the save reply.
				setTab(4,false);
				}
				break;
												
			
			default:
				super.onClick(v);
				break;
			}
		}
	}

	static final int ACCESSSERVICES_SAVEVALUEOFREDEMPTION=11;
	
	private static final int ACCESSSERVICES_GETLIST_REDEMPTIONS=12;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		DataBag bag;		
		OfferDetails offer;
		// Java matches the listed cases first, so states 3, 4 and 5 are handled before default,
		// whatever order they appear in.
		switch (currentScreen) {
		default:
			bag = new DataBag();
			// On the list, a tap looks up the saved entry's location. The code-5 reply then loads
			// the merchant and moves to state 3.
			offer = (OfferDetails) ((ListView) findViewById(R.id.saved_list)).getAdapter().getItem(pos);
			bag.put(new Integer(offer.locationId), "locId");
			AccessActivity.showProgress(this, true);
			NetworkRequest service = NetworkRequest.create(this);
			service.send(5,bag);
			break;

		case 4:
		case 5:
			break;
		case 3:								
			this.offer = (Coupon) offers.get(pos);																		
			// On the merchant screen, the view's REDEEM_TYPE tag replaces the row position as the
			// redemption type.
			pos=(Integer)v.getTag(R.id.REDEEM_TYPE);
			// An offer that has been redeemed before goes through the one-time-offer dialog;
			// otherwise redemption starts directly with a task.
			if (this.offer.redemptions > 0) {
				CommonUtils.showOneTimeOfferDialog(this, this.offer, pos);					
			} else {
				RedeemOfferTask task = new RedeemOfferTask(this, pos);
				AccessActivity.instance.redeemOffer(this.offer, pos, task);
			}							
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Back steps through 5 to 4, 4 to 3, and 3 to 8. On the list or any other state, the base
		// class handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		    switch(currentScreen){		    
		    case 3:
		    	setTab(8,  false);				
		    	handled=true;
		    	break;
			case 4:
				setTab(3, false);
				handled=true;
				break;
			case 5:
				setTab(4, false);
				handled=true;
				break;										
		    default:
				handled=super.onKeyDown(keyCode,event);
				break;
		    }
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public final void setTab(int state,boolean reset){
		currentScreen=state;
		if(reset){
			switch(currentScreen){
			default:
				break;
			}
		}
			
		// Any state other than 3, 4 or 5 shows the saved list, including state 8.
		switch(state){
		case 4:
			showCoupon();						
			break;
		case 3:
			Analytics.getInstance();
			Analytics.logMerchantViewed(merchant.locationIdentifier,
					merchant.merchantIdentifier, "Saved");
			showMerchant();
			break;
		case 5:							
			showTrackSavings();			
			break;
		default:
			showSaved(null);
			break;
					
		}		
		onScreenChanged();
	}
	
	/**
	 * this code gets called when a web service request has returned data.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final void onRequestResult(int requestCode, DataBag bag,int status, NetworkRequest service, Exception e) {	
		// Progress is hidden first for every reply. Paths that send a follow-up request show it
		// again.
		AccessActivity.showProgress(this, false);
		if(bag==null){
			CommonUtils.showServiceErrorDialog(100, requestCode, bag, status, e, this);
		}else{
			switch(requestCode){			
			case ACCESSSERVICES_GETLIST_REDEMPTIONS:				
				// The list replaces the shared redemptions, so later lookups find their entries
				// in this new list.
				ArrayList<OfferDetails> list=(ArrayList<OfferDetails>)bag.get("data");					
				AccessActivity.instance.redemptions=list;
				
				if(AccessActivity.instance.redemptions!=null){							
					// Reversed in place; for example, [a, b, c] becomes [c, b, a] before display.
					Collections.reverse(AccessActivity.instance.redemptions);
				}
				showSaved(AccessActivity.instance.redemptions);				
				break;
				
			case ACCESSSERVICES_SAVEVALUEOFREDEMPTION:
				// After the saved value is stored, progress is shown again and the redemption
				// history is requested.
				AccessActivity.showProgress(this, true);
				requestRedemptionHistory();
				break;
								
			case 22:
				this.setMoreLocations((ArrayList)bag.get("data"));
				break;
			
			case 5:
			  ArrayList<Object> merchantLocations = ((ArrayList<Object>) bag.get("data"));

			  // Only a non-empty reply moves to the merchant screen. Offers are cleared so they
			  // can be loaded for the new merchant.
			  if ((merchantLocations != null) && (merchantLocations.size() > 0)) {
			    merchant = (MerchantLocation) merchantLocations.get(0);
			    offers = null;

				setTab(3,false);
			    return;
			  }

			  CommonUtils.showServiceErrorDialog(114, requestCode, bag, status, e, this);
			  break;

			case 6:
				offers = (ArrayList<Coupon>) bag.get("data");
				// Each offer is linked to the current merchant before its photo is attached and
				// the merchant is shown.
				for (int i = 0; i < offers.size(); i++)
					((Coupon) offers.get(i)).merchant = merchant;														
				attachOfferPhoto();									
				Analytics.getInstance();
				Analytics.logMerchantViewed(merchant.locationIdentifier,merchant.merchantIdentifier,"Saved");
				showMerchant();				
				break;
			case 17:
				ArrayList<FavoriteMerchant> added=(ArrayList<FavoriteMerchant>)bag.get("data");
				// Only the first returned favorite is added, and the favorites are then re-sorted.
				FavoriteMerchant f=added.get(0);
				AccessActivity.instance.favorites.add(f);				
				AccessActivity.instance.sortMerchants();						
				AccessActivity.showProgress(this, false);
				Toast.makeText(this, getString(R.string.merchant_added_to_favorites), 2000).show();
				break;
			
			case 18:						
				AccessActivity.showProgress(this, false);				
				Toast.makeText(this, getString(R.string.merchant_removed_from_favorites), 2000).show();
				break;
			case 16:				
			
				// Removes the row chosen in deleteRedemption, then refilters for the current
				// period.
				AccessActivity.instance.redemptions.remove(selectedPosition);
				filterRedemptions(this.savedPeriod);
				
				SavedItemAdapter adapter=(SavedItemAdapter)((ListView)findViewById(R.id.saved_list)).getAdapter();				
				// Edit mode stays on after a delete so further rows can be removed.
				adapter.setEditMode(true);			
				
				break;
			}
		}
	}

}
