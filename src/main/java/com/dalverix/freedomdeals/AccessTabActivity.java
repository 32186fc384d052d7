/*
 * Provides the shared base for the app's tab screens. Each show method inflates a layout, wires
 * its views to this class's click and item listeners, records currentScreen, and ends with
 * onScreenChanged and a page-view event. Request methods pack coordinates, radius and ids into a
 * DataBag and pass it to NetworkRequest with this activity as the callback, so results come back
 * through the callback and the show methods run again with data. Cross-screen state sits in the
 * fields (selected merchant, offer, its offers, other locations, saved period) and in the static
 * AccessActivity.instance, which supplies GPS position, radius, member, favorites and pending
 * redemptions.
 */
package com.dalverix.freedomdeals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.freedomdeals.activities.AccessMapActivity;
import com.dalverix.freedomdeals.adapters.CategoryAdapter;
import com.dalverix.freedomdeals.adapters.CouponAdapter;
import com.dalverix.freedomdeals.adapters.MerchantAdapter;
import com.dalverix.freedomdeals.adapters.GalleryImageAdapter;
import com.dalverix.freedomdeals.adapters.MerchantNoDistanceAdapter;
import com.dalverix.freedomdeals.adapters.MessageAdapter;
import com.dalverix.freedomdeals.adapters.SavedItemAdapter;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Abstract because the callback hooks (showOffers, onScreenChanged, onDataRefresh, setTab)
 * are empty here and left for subclasses. Most methods assume merchant or offer was set before
 * they are called; they do not check for null.
 */
public abstract class AccessTabActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		ResponseCallback, Marker {

	/**
	 * Category id last chosen; showMerchant sends "-1" in its more-locations request when this is
	 * null.
	 */
	String category;
	/**
	 * Keyword last passed to requestMerchants; hasKeyword is true only when it was non-empty.
	 */
	String keyword;
	boolean hasKeyword;
	/**
	 * The merchant location shown on the merchant screen. It is also the fallback when an offer
	 * has no merchant of its own.
	 */
	public MerchantLocation merchant;
	/**
	 * The coupon shown by showCoupon and redeemed by redeemOffer.
	 */
	Coupon offer;
	/**
	 * Offers for the current merchant; null means they have not been fetched, which makes
	 * showMerchant request them.
	 */
	ArrayList offers;
	/**
	 * Screen code set by each show method: 1 categories, 3 merchant, 4 coupon, 5 track savings, 6
	 * favorites, 7 messages, 8 saved, 9 profile. onPrepareOptionsMenu and the help item read it.
	 */
	protected int currentScreen;
	/**
	 * When true, requestMerchants uses a fixed radius of 100 and omits the category;
	 * showCategories resets it to false.
	 */
	protected boolean nearbyOnly;
	/**
	 * Set when a redemption follows a message. redeemOffer then sends one REDEEM_OFFER impression
	 * and clears the flag.
	 */
	boolean pendingRedeem;
	/**
	 * Brand filter for requestMerchants; 0 means no brandid is sent.
	 */
	int brandId;
	public View contentView;
	public boolean loading;
	/**
	 * hasInfo and hasPhotos are set by showMerchant before selectMerchantTab runs, which hides the
	 * info and photo tab icons when they are false.
	 */
	boolean hasInfo;
	boolean hasPhotos;
	/**
	 * Amount shown when the track-savings screen opened, kept as a baseline for AmountTextWatcher.
	 */
	String amountText;
	/**
	 * Saved-screen period: 0 current month, 1 current year, 2 all; showSaved reopens on this tab.
	 */
	int savedPeriod;
	int sortOrder;
	/**
	 * Other locations of the current merchant, filtered by setMoreLocations and shown by the
	 * more-locations tab.
	 */
	ArrayList locations;

	public AccessTabActivity() {
		currentScreen = 0;
		pendingRedeem = false;
		brandId = 0;
		contentView = null;
		loading = false;
		amountText = "";
		// The saved screen opens on the all-time total tab until the user picks another one.
		savedPeriod = 2;
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	protected void onStart() {
		super.onStart();
		Analytics.getInstance();
		// Opened in onStart and closed in onStop, so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onStartSession(this);
	}

	protected void onStop() {
		super.onStop();
		Analytics.getInstance();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Stores the other-locations list and shows the more-locations tab only when other locations
	 * remain. The list passed in is changed in place.
	 */
	public final void setMoreLocations(ArrayList otherLocations) {
		// Without a merchant there is no own location to filter out, so nothing is stored and the
		// tab keeps its current visibility.
		if (merchant == null) {
			return;
		}

		locations = otherLocations;
		int visibility = View.VISIBLE;
		if(locations == null || locations.size() <= 1)
		{
			// With no list or a single entry there are no other locations to offer.
			visibility = View.GONE;
		}
		else
		{
			// drop the merchant's own location from the list of other locations
			int ownIndex = -1;
			// Only the first entry whose locationIdentifier matches the merchant's is removed. For
			// example, three entries including the merchant's own leave two. A list of two that
			// includes the merchant leaves one entry and the tab stays visible.
			for (int k = 0; k < locations.size(); k++) {
				MerchantLocation location = (MerchantLocation) locations.get(k);
				if (location.locationIdentifier != merchant.locationIdentifier) {
					continue;
				}
				
				ownIndex = k;
				break;
			}

			if(ownIndex != -1)
			{
				locations.remove(ownIndex);
			}
		}

		// The view may be missing when the current layout is not the merchant screen, hence the
		// null check.
		View view = findViewById(R.id.merchant_moretab);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Rebuilds the saved list and total for the given period from a copy of
	 * AccessActivity.instance.redemptions. The copy keeps the shared list unchanged. Each
	 * item's dateRedeemed is split on "-": the first part is parsed as the year and the second as the
	 * month.
	 */
	public final void filterRedemptions(int period) {
		ArrayList redemptions = (ArrayList) AccessActivity.instance.redemptions
				.clone();
		float total = 0.0F;
		Date date = new Date(System.currentTimeMillis());
		// Current year as an int, compared with the parsed year for periods 0 and 1.
		int currentYear = Integer.parseInt((new SimpleDateFormat("yyyy")).format(date));
		ArrayList kept = new ArrayList();
		for (int k = 0; k < redemptions.size(); k++) {
			OfferDetails redemption = (OfferDetails) redemptions.get(k);
			if (redemption != null) {
				try {
					String dateParts[] = redemption.dateRedeemed.split("-");
					int year = Integer.parseInt(dateParts[0]);
					int month = Integer.parseInt(dateParts[1]);
					switch (period) {
					case 0:
						// Date.getMonth is zero-based, hence +1. Period 0 compares the month and
						// year, and period 1 only the year. Any other period, such as 2, falls through
						// the switch and keeps every item.
						if (month != date.getMonth() + 1 || year != currentYear) {
							continue;
						}
						break;

					case 1:
						if (year != currentYear) {
							continue;
						}
						break;
					}
					kept.add(redemption);
					// The savedAmount field is summed as the amount saved. For example, kept items
					// of 2.5 and 4 give 6.5, which the US currency format shows as $6.50.
					total += redemption.savedAmount;
				} catch (Exception exception) {
					System.out
							.println((new StringBuilder())
									.append("bad redemptionid=")
									.append(redemption.redemptionId).toString());
					exception.printStackTrace();
				}
			}
		}
		System.out
				.println((new StringBuilder()).append("total = ").append(
						kept.size()).toString());
		NumberFormat numberformat = DecimalFormat.getCurrencyInstance(Locale.US);
		String amount = numberformat.format(total);
		TextView amountView = (TextView) findViewById(R.id.saved_amount);
		amountView.setText(amount);
		ListView list = (ListView) findViewById(R.id.saved_list);
		SavedItemAdapter adapter = new SavedItemAdapter(kept);
		adapter.buttonClickListener = this;
		adapter.itemClickListener = this;
		// The adapter reports row buttons and row taps back to this activity's listeners.
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		onScreenChanged();
	}

	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
	}

	public void onNothingSelected(AdapterView adapterview) {
	}

	/**
	 * Dispatches every wired button on the merchant, coupon and list screens. Ids not listed here,
	 * such as the saved tabs or edit buttons, fall to default and do nothing in this class.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.favorite_button:
				toggleFavorite(true);
				break;

			case R.id.merchant_icon:
			case R.id.merchant_website:
				// The icon and the website button share this path; with no URL the tap does
				// nothing.
				if (merchant.locationUrl != null) {
					startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(merchant.locationUrl)));
					Analytics.getInstance();
					int locationId = merchant.locationIdentifier;
					int merchantId = merchant.merchantIdentifier;
					HashMap parameters = new HashMap();
					parameters.put("Location_Id", (new StringBuilder()).append(locationId)
							.toString());
					parameters.put("Merchant_Id", (new StringBuilder()).append(merchantId)
							.toString());
					FlurryAgent.logEvent("Touched_Website", parameters);
				}
				break;

			case R.id.merchant_number:
				// The call is logged as from an offer when an offer is selected, else from the
				// merchant page. It reads merchant in both branches, so merchant must be set.
				if (offer != null) {
					Analytics.getInstance();
					Analytics.logCall(merchant.locationIdentifier,
							merchant.merchantIdentifier, "Offer");
				} else {
					Analytics.getInstance();
					Analytics.logCall(merchant.locationIdentifier, merchant.merchantIdentifier, "Merchant");
				}
				// ACTION_CALL dials directly with the merchant's phone number as a tel: URI.
				startActivity(new Intent("android.intent.action.CALL", Uri
						.parse((new StringBuilder()).append("tel:")
								.append(merchant.phoneNumber).toString())));
				break;

			case R.id.merchant_address:
				// The map needs the network, so an error dialog replaces the map screen when none
				// is available.
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showErrorDialog(100,
							AccessActivity.instance);
					break;
				}

				Intent mapIntent = new Intent(this, AccessMapActivity.class);
				// merchant takes precedence over offer.merchant for the id passed to the map
				// screen.
				if (merchant != null) {
					mapIntent.putExtra("singlemerchantid", (new StringBuilder())
							.append(merchant.locationIdentifier).toString());
					if (offer != null) {
						Analytics.getInstance();
						Analytics.logMapView(merchant.locationIdentifier,
								merchant.merchantIdentifier, "Merchant");
					}
				} else if (offer != null && offer.merchant != null) {
					mapIntent.putExtra("singlemerchantid", (new StringBuilder())
							.append(offer.merchant.locationIdentifier)
							.toString());
					Analytics.getInstance();
					Analytics.logMapView(offer.merchant.locationIdentifier,
							offer.merchant.merchantIdentifier, "Offer");
				}
				// The coordinates sent are those of the merchant the map opens for, added only when
				// a network location exists.
				if (AccessActivity.instance.networkLocation != null) {
					mapIntent.putExtra("latitude", (new StringBuilder()).append(
							(merchant != null ? merchant : offer.merchant).latitude).toString());
					mapIntent.putExtra("longitude", (new StringBuilder()).append(
							(merchant != null ? merchant : offer.merchant).longitude).toString());
				}
				// Request code 2 marks the map screen's result when it returns to this activity.
				startActivityForResult(mapIntent, 2);
				break;

			// Tab indexes: 0 offers, 1 more info, 2 photos, 3 more locations.
			case R.id.merchant_offertab:
				selectMerchantTab(0);
				break;

			case R.id.merchant_moreinfotab:
				selectMerchantTab(1);
				break;

			case R.id.merchant_phototab:
				selectMerchantTab(2);
				break;

			case R.id.merchant_moretab:
				Analytics.getInstance();
				Analytics
						.logMoreLocations(merchant.locationIdentifier,
								merchant.merchantIdentifier, "Details");
				selectMerchantTab(3);
				break;

			case R.id.out_of_business:
				CommonUtils.emailOutOfBusinessReport(merchant);

				break;

			case R.id.toplogo:
				CommonUtils.openWebsiteOrHomeTab();
				break;

			default:
				break;
		}
	}

	/**
	 * Shows up to 25 messages. A null list means the messages are not loaded yet, so a request is
	 * sent and this method runs again with the result.
	 */
	protected final void showMessages(ArrayList messages) {
		currentScreen = 7;
		setContentView(R.layout.messages);
		findViewById(R.id.messages_edit).setOnClickListener(this);
		findViewById(R.id.toplogo).setOnClickListener(this);
		if (messages == null) {
			// The list is hidden (GONE) and the edit button made INVISIBLE while the request
			// runs.
			findViewById(R.id.message_list).setVisibility(View.GONE);
			findViewById(R.id.messages_edit).setVisibility(View.INVISIBLE);
			AccessActivity.showProgress(this, true);
			DataBag databag = new DataBag();
			databag.put(getPackageName(), "package");
			// The request carries the app's package name under "package".
			NetworkRequest.create(this).send(8, databag);
		} else if (messages.size() == 0) {
			findViewById(R.id.messages_edit).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			ListView list = (ListView) findViewById(R.id.message_list);
			list.setVisibility(View.VISIBLE);
			MessageAdapter adapter;
			// Longer lists are cut to their first 25 entries; the caller's list is left as is.
			if (messages.size() > 25) {
				ArrayList firstMessages = new ArrayList();
				for (int i = 0; i < 25; i++) {
					firstMessages.add(messages.get(i));
				}

				adapter = new MessageAdapter(firstMessages);
			} else {
				adapter = new MessageAdapter(messages);
			}
			adapter.editClickListener = this;
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Saved-redemptions screen. A null list triggers requestRedemptionHistory and the progress
	 * indicator. A non-empty list reopens the last chosen period. The rows themselves come from
	 * redemptions through filterRedemptions, not from this list.
	 */
	protected final void showSaved(ArrayList redemptions) {
		currentScreen = 8;
		setContentView(R.layout.saved);
		findViewById(R.id.saved_edit).setOnClickListener(this);
		findViewById(R.id.saved_monthtab).setOnClickListener(this);
		findViewById(R.id.saved_yeartab).setOnClickListener(this);
		findViewById(R.id.saved_totaltab).setOnClickListener(this);
		findViewById(R.id.toplogo).setOnClickListener(this);
		if (redemptions == null) {
			findViewById(R.id.main_content).setVisibility(View.GONE);
			findViewById(R.id.saved_edit).setVisibility(View.INVISIBLE);
			AccessActivity.showProgress(this, true);
			requestRedemptionHistory();
		} else if (redemptions.size() == 0) {
			findViewById(R.id.saved_edit).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.main_content).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			selectSavedTab(savedPeriod);
		}
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Favorites come from AccessActivity.instance, not from the argument. The argument only
	 * decides whether the layout is rebuilt.
	 */
	protected void updateList(ArrayList items) {
		// The layout is reused when favorites is already showing and data has arrived, so the sort
		// spinner keeps its state. Otherwise it is inflated and the spinner is set to sortOrder.
		if (currentScreen != 6 || items == null) {
			setContentView(R.layout.favorites);
			Spinner spinner = (Spinner) findViewById(R.id.favorites_sort);
			spinner.setOnItemSelectedListener(this);
			spinner.setSelection(sortOrder);
		}
		currentScreen = 6;
		findViewById(R.id.toplogo).setOnClickListener(this);
		ArrayList favorites = AccessActivity.instance.favorites;
		// Retailer mode reads favorites from local storage. Otherwise a refresh request is sent
		// when AccessActivity marks favorites stale.
		if (AccessActivity.isRetailerMode()) {
			AccessActivity.instance.loadFavoritesFromFile();
			favorites = AccessActivity.instance.favorites;
		} else if (AccessActivity.instance.favoritesNeedRefresh) {
			// The stale flag is cleared before sending, so repeated calls issue only one request.
			AccessActivity.instance.favoritesNeedRefresh = false;
			AccessActivity.showProgress(this, true);
			// Without a GPS fix the request sends 0 for latitude and longitude.
			float latitude = AccessActivity.instance.gpsLocation == null ? 0.0F
					: (float) AccessActivity.instance.gpsLocation.getLatitude();
			float longitude = AccessActivity.instance.gpsLocation != null
					? (float) AccessActivity.instance.gpsLocation.getLongitude() : 0.0F;
			DataBag databag = new DataBag();
			databag.put(Float.valueOf(latitude), "latitude");
			databag.put(Float.valueOf(longitude), "longitude");
			NetworkRequest.create(this).send(19, databag);
		}
		// The current favorites are shown at once, even while a refresh is pending. A null or
		// empty list shows the empty view and hides the sort spinner.
		if (favorites != null && favorites.size() != 0) {
			findViewById(R.id.favorites_sort).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			findViewById(R.id.empty).setVisibility(View.GONE);
			ListView listview = (ListView) findViewById(R.id.favorite_list);
			listview.setAdapter(new MerchantAdapter(favorites));
			listview.setOnItemClickListener(this);
		} else {
			findViewById(R.id.favorites_sort).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Exactly one of the four panels is visible, and its tab icon uses the "on" drawable. Index 1
	 * shows info, 2 photos, 3 more locations, and any other value shows offers.
	 */
	private void selectMerchantTab(int tab) {
		boolean showPhotos = true;
		ImageView offersTab = (ImageView) findViewById(R.id.merchant_offertab);
		ImageView infoTab = (ImageView) findViewById(R.id.merchant_moreinfotab);
		ImageView photosTab = (ImageView) findViewById(R.id.merchant_phototab);
		ImageView moreTab = (ImageView) findViewById(R.id.merchant_moretab);
		ListView offersList = (ListView) findViewById(R.id.merchant_offers);
		ScrollView infoView = (ScrollView) findViewById(R.id.merchant_info);
		Gallery photoGallery = (Gallery) findViewById(R.id.merchant_photos);
		ListView moreList = (ListView) findViewById(R.id.merchant_more);
		if (tab == 0) {
			offersTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_offers_on));
			offersList.setVisibility(View.VISIBLE);
		} else {
			offersTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_offers_off));
			offersList.setVisibility(View.GONE);
		}
		if (tab == 1) {
			infoTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_moreinfo_on));
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_moreinfo_off));
			infoView.setVisibility(View.GONE);
		}
		if (tab == 2) {
			photosTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_photos_on));
			photoGallery.setVisibility(View.VISIBLE);
		} else {
			photosTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_photos_off));
			photoGallery.setVisibility(View.GONE);
		}
		// The more-locations adapter is built on each selection from the current locations list.
		// On other tabs its adapter is set to null, so the list holds no rows while hidden.
		if (tab == 3) {
			moreTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_morelocations_on));
			moreList.setVisibility(View.VISIBLE);
			MerchantMoreItemClickListener merchantmoreitemclicklistener = new MerchantMoreItemClickListener(
					this);
			moreList.setAdapter(new MerchantNoDistanceAdapter(locations, merchantmoreitemclicklistener));
			moreList.setOnItemClickListener(merchantmoreitemclicklistener);
		} else {
			moreTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_morelocations_off));
			moreList.setVisibility(View.GONE);
			moreList.setAdapter(null);
		}
		int infoVisibility;
		// The info and photo tab icons are hidden when showMerchant found no description or no
		// photos. This runs on every tab change, so those flags must be set first.
		if (!hasInfo) {
			infoVisibility = View.GONE;
		} else {
			infoVisibility = View.VISIBLE;
		}
		infoTab.setVisibility(infoVisibility);
		if (!hasPhotos) {
			showPhotos = false;
		}
		int photosVisibility;
		if (showPhotos) {
			photosVisibility = View.VISIBLE;
		} else {
			photosVisibility = View.GONE;
		}
		photosTab.setVisibility(photosVisibility);
		onScreenChanged();
	}

	/**
	 * Finds whether merchant is among AccessActivity.instance.favorites and sets the favorite
	 * button icon to match. With flag true it first flips the state on the server. Callers pass
	 * false just to refresh the icon.
	 */
	private void toggleFavorite(boolean toggle) {
		if (AccessActivity.instance != null && AccessActivity.instance.favorites != null) {
			int foundIndex = 0;
			boolean isFavorite = false;
			// The loop reads merchant.locationIdentifier whenever favorites has entries, so
			// merchant must be set. If several entries match, the last index found is kept.
			for (int i = 0; i < AccessActivity.instance.favorites.size(); i++) {
				FavoriteMerchant favoritemerchant = AccessActivity.instance.favorites.get(i);
				if (favoritemerchant != null
						&& favoritemerchant.merchant.locationIdentifier == merchant.locationIdentifier) {
					foundIndex = i;
					isFavorite = true;
				}
			}
			if (toggle) {
				AccessActivity.showProgress(this, true);
				// For a current favorite, the request sends locId and the entry is removed from
				// the local list at once. Otherwise the add request is sent. isFavorite then holds the
				// new state for the icon.
				if (isFavorite) {
					DataBag removeBag = new DataBag();
					if (merchant != null) {
						removeBag.put(new Integer(merchant.locationIdentifier),
								"locId");
						NetworkRequest.create(this).send(18, removeBag);
						if (AccessActivity.instance != null
								&& AccessActivity.instance.favorites != null) {
							// Removing by the index found above only works because nothing changes
							// the list between the scan and this line.
							AccessActivity.instance.favorites.remove(foundIndex);
						}
						Analytics.getInstance();
						int locationId = merchant.locationIdentifier;
						int merchantId = merchant.merchantIdentifier;
						HashMap parameters = new HashMap();
						parameters.put("Location_Id", (new StringBuilder()).append(locationId)
								.toString());
						parameters.put("Merchant_Id", (new StringBuilder()).append(merchantId)
								.toString());
						FlurryAgent.logEvent("Unfavorited_Merchant", parameters);
						isFavorite = false;
					}
				} else {
					DataBag addBag = new DataBag();
					if (merchant != null) {
						addBag.put(new Integer(merchant.locationIdentifier),
								"locId");
						NetworkRequest.create(this).send(17, addBag);
						Analytics.getInstance();
						int locationId = merchant.locationIdentifier;
						int merchantId = merchant.merchantIdentifier;
						HashMap parameters = new HashMap();
						parameters.put("Location_Id", (new StringBuilder()).append(locationId)
								.toString());
						parameters.put("Merchant_Id", (new StringBuilder()).append(merchantId)
								.toString());
						FlurryAgent.logEvent("Favorited_Merchant", parameters);
						isFavorite = true;
					}
				}
			}
			// The favorite button is absent from some layouts, so a null view is skipped.
			ImageButton imagebutton = (ImageButton) findViewById(R.id.favorite_button);
			if (imagebutton != null) {
				if (isFavorite) {
					imagebutton.setImageResource(R.drawable.buttonicon_favorite_on);
				} else {
					imagebutton.setImageResource(R.drawable.buttonicon_favorite_off);
				}
			}
		}
	}

	public void setTab(int state, boolean reset) {
	}

	/**
	 * Requests categories around the GPS position within AccessActivity's radius.
	 */
	protected final void requestCategories() {
		// Without a fix the progress indicator is hidden and no request goes out, so callers must
		// retry once a location arrives.
		if (AccessActivity.instance == null || AccessActivity.instance.gpsLocation == null) {
			AccessActivity.showProgress(this, false);
			return;
		}
		// A request already in flight suppresses this one.
		if (!NetworkRequest.loading) {
			float latitude = (float) (AccessActivity.instance.gpsLocation.getLatitude());
			float longitude = (float) (AccessActivity.instance.gpsLocation.getLongitude());
			int radius = AccessActivity.instance.radius;
			Log.i("GPS",
					(new StringBuilder())
							.append(" Categories Lat ")
							.append(AccessActivity.instance.gpsLocation.getLatitude())
							.append(" Long ")
							.append(AccessActivity.instance.gpsLocation.getLongitude())
							.toString());
			DataBag databag = new DataBag();
			databag.put(new Float(latitude), "latitude");
			databag.put(new Float(longitude), "longitude");
			databag.put(new Integer(radius), "radius");
			// A user with no member record is sent to registration instead of the request.
			if (AccessActivity.instance.member != null) {
				NetworkRequest.create(this).send(13, databag);
			} else {
				AccessActivity.instance.openRegistration();
			}
		}
	}

	protected void showOffers(ArrayList arraylist) {
	}

	/**
	 * Requests the first page of merchants near the GPS position, filtered by category and
	 * keyword. With no fix it returns at once and changes nothing, leaving keyword and
	 * hasKeyword as they were.
	 */
	protected final void requestMerchants(String category, String searchKeyword) {
		if (AccessActivity.instance == null || AccessActivity.instance.gpsLocation == null) {
			return;
		}
		// Resets pagesLoaded on AccessActivity for each new search.
		AccessActivity.instance.pagesLoaded = 0;
		float latitude = (float) (AccessActivity.instance.gpsLocation.getLatitude());
		float longitude = (float) (AccessActivity.instance.gpsLocation.getLongitude());
		Log.i("GPS",
				(new StringBuilder())
						.append(" Merchants Lat ")
						.append(AccessActivity.instance.gpsLocation.getLatitude())
						.append(" Long ")
						.append(AccessActivity.instance.gpsLocation.getLongitude())
						.toString());
		int radius = AccessActivity.instance.radius;
		// Nearby-only searches use a fixed radius of 100 instead of the user's radius.
		if (nearbyOnly) {
			radius = 100;
		}
		DataBag databag = new DataBag();
		databag.put(new Float(latitude), "latitude");
		databag.put(new Float(longitude), "longitude");
		databag.put(new Integer(radius), "radius");
		// Pages hold 20 merchants, starting at offset 0.
		databag.put(new Integer(20), "length");
		databag.put(new Integer(0), "offset");
		if (brandId != 0) {
			databag.put(new Integer(brandId), "brandid");
		}
		if (!nearbyOnly && category != null) {
			databag.put(category, "cat");
		}
		hasKeyword = false;
		keyword = searchKeyword;
		// An empty keyword is still sent, but hasKeyword stays false; only a non-empty keyword
		// sets it.
		if (searchKeyword != null) {
			databag.put(searchKeyword, "keyword");
			if (searchKeyword.length() > 0) {
				hasKeyword = true;
			}
		}
		NetworkRequest.create(this).send(4, databag);
	}

	protected final void requestRedemptionHistory() {
		DataBag databag = new DataBag();
		NetworkRequest.create(this).send(12, databag);
	}

	/**
	 * Builds the merchant screen from merchant, then starts a request for the merchant's other
	 * locations. Offers come from the offers field or are requested when it is null. The tab
	 * widget is shown here because showCoupon hides it.
	 */
	protected final void showMerchant() {
		currentScreen = 3;
		AccessActivity.instance.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		setContentView(R.layout.merchant);
		findViewById(R.id.toplogo).setOnClickListener(this);
		TextView nameView = (TextView) findViewById(R.id.merchant_name);
		nameView.setText(Html.fromHtml(merchant.locationName));
		AsyncImageView icon = (AsyncImageView) findViewById(R.id.merchant_icon);
		icon.loadImage(merchant.logoUrl);
		findViewById(R.id.merchant_icon)
				.setOnClickListener(this);
		if (merchant.phoneNumber == null) {
			findViewById(R.id.merchant_number).setVisibility(View.GONE);
		} else {
			((Button) findViewById(R.id.merchant_number))
					.setText(merchant.phoneNumber);
		}
		// Address lines are joined as "line1\nline2\ncity, state. postal". A missing part is
		// skipped along with its separator, and streetLine2 is skipped when empty.
		String address = "";
		if (merchant.streetLine1 != null) {
			address = (new StringBuilder()).append(address).append(merchant.streetLine1)
					.append("\n").toString();
		}
		if (merchant.streetLine2 != null && merchant.streetLine2.length() > 0) {
			address = (new StringBuilder()).append(address).append(merchant.streetLine2)
					.append("\n").toString();
		}
		if (merchant.city != null) {
			address = (new StringBuilder()).append(address).append(merchant.city).append(
					", ").toString();
		}
		if (merchant.state != null) {
			address = (new StringBuilder()).append(address).append(merchant.state).append(
					". ").toString();
		}
		if (merchant.postalCode != null) {
			address = (new StringBuilder()).append(address).append(merchant.postalCode)
					.toString();
		}
		((Button) findViewById(R.id.merchant_address))
				.setText(address);
		if (merchant.locationUrl != null) {
			((Button) findViewById(R.id.merchant_website))
					.setText(getString(R.string.visit_website));
		}
		findViewById(R.id.merchant_number).setOnClickListener(this);
		findViewById(R.id.merchant_address).setOnClickListener(this);
		if (merchant.locationUrl == null) {
			findViewById(R.id.merchant_website).setVisibility(View.GONE);
		} else {
			findViewById(R.id.merchant_website).setOnClickListener(this);
		}
		findViewById(R.id.merchant_offertab).setOnClickListener(this);
		findViewById(R.id.merchant_moreinfotab).setOnClickListener(this);
		findViewById(R.id.merchant_phototab).setOnClickListener(this);
		findViewById(R.id.merchant_moretab).setOnClickListener(this);
		findViewById(R.id.favorite_button).setOnClickListener(this);
		findViewById(R.id.out_of_business).setOnClickListener(this);
		// An offers list that is present but empty means no offer is left to show, so a dialog
		// reports that it was already redeemed.
		if (offers == null) {
			requestMerchantOffers();
		} else {
			ListView offersList = (ListView) findViewById(R.id.merchant_offers);
			CouponAdapter adapter = new CouponAdapter(offers, this, this);
			offersList.setAdapter(adapter);
			if (offers.size() == 0) {
				ConfirmDialog dialog = ConfirmDialog.create(this, null, this
						.getString(R.string.already_redeemed_offer), null, "OK");
				dialog.show();
			}
		}
		hasInfo = false;
		if (merchant.locationDescription != null) {
			hasInfo = true;
			TextView infoText = (TextView) findViewById(R.id.merchant_infotext);
			infoText.setText(Html.fromHtml(merchant.locationDescription));
			// Web addresses, emails, phone numbers and map addresses become links.
			Linkify.addLinks(infoText, Linkify.ALL);
		}
		hasPhotos = false;
		if (merchant.photoUrls != null && merchant.photoUrls.size() > 0) {
			Gallery photoGallery = (Gallery) findViewById(R.id.merchant_photos);
			GalleryImageAdapter photoAdapter = new GalleryImageAdapter(
					merchant.photoUrls);
			photoGallery.setAdapter(photoAdapter);
			photoGallery.setSpacing(5);
			hasPhotos = true;
		}
		// The order matters: hasInfo and hasPhotos are set above before selectMerchantTab(0) uses
		// them to show or hide tab icons.
		toggleFavorite(false);
		selectMerchantTab(0);
		onScreenChanged();
		// The indicator stays on for the more-locations request and is turned off right away when
		// there is no GPS fix.
		AccessActivity.showProgress(this, true);
		MerchantLocation merchantlocation = merchant;
		if (AccessActivity.instance.gpsLocation == null) {
			AccessActivity.showProgress(this, false);
		} else {
			float latitude = (float) (AccessActivity.instance.gpsLocation.getLatitude());
			float longitude = (float) (AccessActivity.instance.gpsLocation.getLongitude());
			Log.i("GPS",
					(new StringBuilder())
							.append(" More locations Lat ")
							.append(AccessActivity.instance.gpsLocation.getLatitude())
							.append(" Long ")
							.append(AccessActivity.instance.gpsLocation.getLongitude())
							.toString());
			int radius = AccessActivity.instance.radius;
			DataBag databag = new DataBag();
			databag.put(new Float(latitude), "latitude");
			databag.put(new Float(longitude), "longitude");
			databag.put(new Integer(radius), "radius");
			// 0xf4240 is 1,000,000, a page length far larger than the 20 used in requestMerchants.
			// The brandid limits results to this merchant's brand.
			databag.put(new Integer(0xf4240), "length");
			databag.put(new Integer(0), "offset");
			String cat = category != null ? category : "-1";
			databag.put(cat, "cat");
			databag.put(new Integer(merchantlocation.brandIdentifier),
					"brandid");
			NetworkRequest.create(this).send(22, databag);
		}
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Stores the period so showSaved reopens on it, highlights the matching tab and rebuilds the
	 * list and total through filterRedemptions.
	 */
	protected final void selectSavedTab(int period) {
		ImageView monthTab = (ImageView) findViewById(R.id.saved_monthtab);
		ImageView yearTab = (ImageView) findViewById(R.id.saved_yeartab);
		ImageView totalTab = (ImageView) findViewById(R.id.saved_totaltab);
		savedPeriod = period;
		if (period == 0) {
			monthTab.setBackgroundResource(R.drawable.tab_month_on);
		} else {
			monthTab.setBackgroundResource(R.drawable.tab_month_off);
		}
		if (period == 1) {
			yearTab.setBackgroundResource(R.drawable.tab_year_on);
		} else {
			yearTab.setBackgroundResource(R.drawable.tab_year_off);
		}
		if (period == 2) {
			totalTab.setBackgroundResource(R.drawable.tab_total_on);
		} else {
			totalTab.setBackgroundResource(R.drawable.tab_total_off);
		}
		filterRedemptions(period);
		onScreenChanged();
	}

	protected final void showProfile() {
		currentScreen = 9;
		setContentView(R.layout.profile);
		findViewById(R.id.toplogo).setOnClickListener(this);
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Shows the category list. A null list shows the layout with no adapter. An empty list gets an
	 * adapter but no click listener. Only a non-empty list is clickable.
	 */
	protected final void showCategories(ArrayList categories) {
		nearbyOnly = false;
		currentScreen = 1;
		setContentView(R.layout.list);
		findViewById(R.id.list_options).setOnClickListener(this);
		findViewById(R.id.list_gps).setOnClickListener(this);
		findViewById(R.id.toplogo).setOnClickListener(this);
		findViewById(R.id.list_options).setVisibility(View.VISIBLE);
		if (categories == null || categories.size() == 0) {
			if (categories != null) {
				ListView listview1 = (ListView) findViewById(R.id.list_categories);
				CategoryAdapter categoryadapter1 = new CategoryAdapter(categories);
				listview1.setAdapter(categoryadapter1);
				listview1.invalidate();
			}
		} else {
			ListView listview = (ListView) findViewById(R.id.list_categories);
			// The posted ResetListSelectionRunnable runs on a later message loop pass, so it runs
			// after the adapter below has been set.
			listview.post(new ResetListSelectionRunnable(this));
			CategoryAdapter categoryadapter = new CategoryAdapter(categories);
			listview.setAdapter(categoryadapter);
			listview.setOnItemClickListener(this);
			listview.invalidate();
		}
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Shows one offer in one of three ways. Offer HTML content goes to the WebView with any
	 * footer. A URL is loaded in the WebView. Otherwise native views show the merchant details and
	 * a built HTML description. The tab widget is hidden while the coupon is up.
	 */
	public final void showCoupon() {
		currentScreen = 4;
		AccessActivity.instance.getTabHost().getTabWidget().setVisibility(View.GONE);
		setContentView(R.layout.coupon);
		findViewById(R.id.toplogo).setOnClickListener(this);
		// Uses the offer's own merchant when it has one, else the selected merchant.
		MerchantLocation merchantlocation = offer.merchant;
		if (merchantlocation == null) {
			merchantlocation = merchant;
		}
		ScrollView infoView = (ScrollView) findViewById(R.id.coupon_info);
		LinearLayout couponTop = (LinearLayout) findViewById(R.id.couponTop);
		LinearLayout validForBar = (LinearLayout) findViewById(R.id.couponValidForBot);
		WebView webView = (WebView) findViewById(R.id.coupon_info_webview);
		webView.getSettings().setBuiltInZoomControls(true);
		if (offer.location == null || offer.location.display == null) {
			if (offer.location != null && offer.location.link != null) {
				infoView.setVisibility(View.GONE);
				couponTop.setVisibility(View.GONE);
				validForBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(offer.location.link);
			} else {
				infoView.setVisibility(View.VISIBLE);
				couponTop.setVisibility(View.VISIBLE);
				validForBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				AsyncImageView icon = (AsyncImageView) findViewById(R.id.merchant_icon);
				icon.setOnClickListener(this);
				if (merchantlocation != null && merchantlocation.logoUrl != null) {
					icon.loadImage(merchantlocation.logoUrl);
				}
				if (merchantlocation != null
						&& merchantlocation.locationName != null) {
					TextView nameView = (TextView) findViewById(R.id.merchant_name);
					// locationName is URL-decoded before HTML parsing here, unlike on the merchant
					// screen.
					nameView.setText(Html
							.fromHtml(URLDecoder.decode(merchantlocation.locationName)));
				}
				findViewById(R.id.merchant_number)
						.setOnClickListener(this);
				if (merchantlocation != null
						&& merchantlocation.phoneNumber != null) {
					Button numberButton = (Button) findViewById(R.id.merchant_number);
					numberButton.setText(merchantlocation.phoneNumber);
				} else {
					findViewById(R.id.merchant_number)
							.setVisibility(View.GONE);
				}
				if (merchantlocation != null) {
					String address = "";
					// The coupon address uses its own format: "line1\ncity, state postal", with no
					// second street line.
					if (merchantlocation.streetLine1 != null) {
						address = (new StringBuilder()).append(address)
								.append(merchantlocation.streetLine1).append("\n")
								.toString();
					}
					if (merchantlocation.city != null) {
						address = (new StringBuilder()).append(address)
								.append(merchantlocation.city).toString();
					}
					if (merchantlocation.state != null) {
						address = (new StringBuilder()).append(address).append(", ").append(
								merchantlocation.state).toString();
					}
					if (merchantlocation.postalCode != null) {
						address = (new StringBuilder()).append(address).append(" ").append(
								merchantlocation.postalCode).toString();
					}
					((Button) findViewById(R.id.merchant_address))
							.setText(address);
					findViewById(R.id.merchant_address).setOnClickListener(this);
					TextView header = (TextView) findViewById(R.id.coupon_header);
					header.setText(offer.description);
					String details = "";
					// The redemption code leads the HTML, centered.
					if (offer.redemptionCode != null) {
						details = (new StringBuilder())
								.append("<center>")
								.append(offer.redemptionCode)
								.append("</center><br>")
								.toString();
					}
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy/MM/dd");
					Calendar calendar = Calendar.getInstance();
					Date date = new Date();
					calendar.setTime(date);
					// When fakeDate is 1, the expiry comes from a string resource whose "%@" is
					// replaced with endDate; otherwise a fixed "Offer expires" line is used.
					if (offer.fakeDate == 1) {
						String expiryTemplate = getString(R.string.offerexpires_later);
						String expiryLine = expiryTemplate.replace("%@", offer.endDate);
						details = (new StringBuilder()).append(details).append("<br> ")
								.append(expiryLine).append("<br/>").toString();
					} else {
						details = (new StringBuilder()).append(details).append(
								"<br> Offer expires ").append(offer.endDate)
								.toString();
					}
					details = (new StringBuilder()).append(details).append(
							"<p><b>Availability:</b><p>").toString();
					// redemptions 0 means unlimited and -1 means none left; any other value is
					// shown as a count. For example, 3 prints "3 use(s) remaining". redeemOffer
					// keeps to this encoding when it counts down.
					if (offer.redemptions == 0) {
						details = (new StringBuilder()).append(details).append(
								"* Unlimited use<p>").toString();
					} else if (offer.redemptions == -1) {
						details = (new StringBuilder()).append(details).append(
								"* No uses left<p>").toString();
					} else {
						details = (new StringBuilder()).append(details).append(
								offer.redemptions).append(" use(s) remaining<p>")
								.toString();
					}
					if (offer.dayExclusions != null
							&& offer.dayExclusions.length() > 0) {
						details = (new StringBuilder()).append(details).append(
								"* Days unavailable: ").append(
								offer.dayExclusions).append("<br>").toString();
					}
					if (offer.dateExclusions != null
							&& offer.dateExclusions.length() > 0) {
						details = (new StringBuilder()).append(details).append(
								"* Dates unavailable: ").append(
								offer.getFormattedDateExclusions()).append("<br>").toString();
					}
					if (offer.monthExclusions != null
							&& offer.monthExclusions.length() > 0) {
						details = (new StringBuilder()).append(details).append(
								"* Months unavailable: ").append(
								offer.monthExclusions).append("<br>").toString();
					}
					
					// The redeem-where text is left out for REWARD offers.
					if (!offer.offerType.equals("REWARD") && offer.redeemWhere != null) {
						details = (new StringBuilder()).append(details).append("<p>").append(offer.redeemWhere).toString();
					}
					
					details = (new StringBuilder()).append(details).append("<br/><p> ")
							.append(offer.terms).toString();
					// Backslash-escaped quotes in the assembled text become plain quotes before
					// parsing, so anchor attributes read as normal HTML.
					details = details.replace("\\\"", "\"");
					TextView detailsView = (TextView) findViewById(R.id.coupon_details);
					detailsView.setText(Html.fromHtml(details));
					Linkify.addLinks((TextView) findViewById(R.id.coupon_details), Linkify.ALL);
					Vector links = parseLinks(details);
					String plainDetails=details;
					// For each anchor in the HTML, every match of its link text becomes a link to
					// that anchor's URL. The text is quoted into a literal pattern, and
					// ConstantUrlTransformFilter supplies the URL. This lets the links open from
					// the TextView.
					for (int l = 0; l < links.size(); l++) {
						HtmlLink link = (HtmlLink) links.get(l);
						plainDetails = plainDetails.replace(link.anchorHtml, link.text);
						TextView linkedView = (TextView) findViewById(R.id.coupon_details);
						Pattern pattern = Pattern.compile(Pattern.quote(link.text));
						ConstantUrlTransformFilter constanturltransformfilter = new ConstantUrlTransformFilter(
								link.url);
						Linkify.addLinks(linkedView, pattern, null, null,
								constanturltransformfilter);
					}

					((TextView) findViewById(R.id.coupon_details)).setMovementMethod(LinkMovementMethod.getInstance());
					// Reads AccessActivity.instance.member, so a member must exist when the native
					// layout is shown.
					TextView validFor = (TextView) findViewById(R.id.coupon_validfor);
					validFor.setText((new StringBuilder())
							.append(getString(R.string.valid_for)).append(" ")
							.append(AccessActivity.instance.member.programName).toString());
				}
			}
		} else {
			infoView.setVisibility(View.GONE);
			couponTop.setVisibility(View.GONE);
			validForBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			String html = offer.location.display;
			if (offer.location.termsOfUse != null) {
				String terms = offer.location.termsOfUse;
				html = (new StringBuilder()).append(html).append("<br><br>").append(
						terms).toString();
			}
			webView.loadData(html, "text/html", "utf-8");
		}

		findViewById(R.id.coupon_track).setOnClickListener(this);
		findViewById(R.id.favorite_button).setOnClickListener(this);
		String redeemTypes = "";
		// Maps each comma-separated redemption type to a short label; unknown types are dropped.
		// For example, "ONLINE_LINK,PHONE_VOICE" gives "Online,Phone,", and the step below trims
		// the final comma.
		String types[] = offer.redemptionType.split(",");
		for (int t = 0; t < types.length; t++) {
			if (types[t].equals("ONLINE_LINK")) {
				redeemTypes = (new StringBuilder()).append(redeemTypes).append("Online").append(
						",").toString();
			} else if (types[t].equals("PHONE_VOICE")) {
				redeemTypes = (new StringBuilder()).append(redeemTypes).append("Phone").append(",").toString();
			} else if (types[t].equals("INSTORE_DIGITAL_COUPON")) {
				redeemTypes = (new StringBuilder()).append(redeemTypes).append("Store").append(",").toString();
			} else if (types[t].equals("INSTORE_PAYMENT_CARD")) {
				redeemTypes = (new StringBuilder()).append(redeemTypes).append("Store_Card").append(",").toString();
			}
		}
		// drop the trailing comma
		if (redeemTypes.length() > 0) {
			redeemTypes = redeemTypes.substring(0, redeemTypes.length() - 1);
		}
		// Every opening of the coupon screen logs a Redeemed_Offer event with the offer, location,
		// merchant ids and the redeem labels.
		Analytics.getInstance();
		int offerId = offer.offerId;
		int locationId = offer.locationId;
		int merchantId = merchantlocation != null ? merchantlocation.merchantIdentifier : 0;
		HashMap parameters = new HashMap();
		parameters.put("Offer_Id", (new StringBuilder()).append(offerId)
				.toString());
		parameters.put("Location_Id", (new StringBuilder()).append(locationId)
				.toString());
		parameters.put("Merchant_Id", (new StringBuilder()).append(merchantId)
				.toString());
		parameters.put("Redeem_Type", redeemTypes);
		FlurryAgent.logEvent("Redeemed_Offer", parameters);
		toggleFavorite(false);
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Shows the savings-entry screen for offer, prefilled with its award amount and with the
	 * keyboard raised. The merchant name comes from the offer's merchant when present, else the
	 * selected merchant.
	 */
	protected final void showTrackSavings() {
		currentScreen = 5;
		setContentView(R.layout.tracksavings);
		TextView howMuch = (TextView) findViewById(R.id.track_howmuch);
		howMuch.setText(R.string.how_much_did_you_save);
		MerchantLocation merchantlocation = offer.merchant;
		if (merchantlocation == null) {
			merchantlocation = merchant;
		}
		if (merchantlocation != null) {
			TextView merchantName = (TextView) findViewById(R.id.track_merchantname);
			merchantName.setText(Html.fromHtml(merchantlocation.locationName));
		}
		TextView couponName = (TextView) findViewById(R.id.track_couponname);
		couponName.setText(offer.description);
		EditText amountEdit = (EditText) findViewById(R.id.track_amount);
		amountEdit.setText(offer.getAwardAmount());
		// The prefilled text is kept in amountText before the watcher is attached, so the watcher
		// starts with the prefilled value.
		amountText = amountEdit.getText().toString();
		amountEdit.addTextChangedListener(new AmountTextWatcher(this));
		findViewById(R.id.track_done_button).setOnClickListener(this);
		findViewById(R.id.toplogo).setOnClickListener(this);
		amountEdit.requestFocus();
		((InputMethodManager) getSystemService("input_method")).showSoftInput(
				amountEdit, InputMethodManager.SHOW_FORCED);
		onScreenChanged();
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}

	/**
	 * Sends a redemption of offer with its award amount. In retailer mode it also updates the
	 * local use count and redraws the merchant screen; otherwise the request goes through
	 * NetworkRequest and its callback.
	 */
	public final void redeemOffer() {
		DataBag databag = new DataBag();
		databag.put(Integer.valueOf(offer.offerId), "offerId");
		databag.put(offer.getAwardAmount(), "amountSaved");
		// The redemption code is handed to AccessActivity as the search query.
		AccessActivity.instance.setRedemptionId(offer.redemptionCode);
		if (pendingRedeem) {
			AccessActivity.instance
					.sendImpression("REDEEM_OFFER",
							AccessActivity.instance.pendingMessage.offerId,
							AccessActivity.instance.pendingMessage.locationId,
							AccessActivity.instance.pendingMessage.messageId);
			pendingRedeem = false;
		}
		// Retailer mode keeps counts locally using showCoupon's encoding: 0 stays unlimited, and a
		// count above 1 drops by one. A count of 1 becomes -1, no uses left. For example, 2
		// becomes 1, then -1. REWARD offers are never counted.
		if (AccessActivity.isRetailerMode()) {
			if (!offer.offerType.equals("REWARD")) {
				if (offer.redemptions > 1) {
					offer.redemptions--;
				} else if (offer.redemptions == 1) {
					offer.redemptions = -1;
				}
			}
			// In retailer mode the request goes through BackgroundRequests instead of a
			// NetworkRequest bound to this activity.
			BackgroundRequests.getInstance().enqueue(7, databag);
			// An exhausted offer is removed from offers, so the merchant screen redrawn below no
			// longer lists it.
			if (!offer.offerType.equals("REWARD") && offer.redemptions == -1) {
				Iterator iterator = offers.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					Coupon coupon = (Coupon) iterator.next();
					if (coupon.equals(offer)) {
						offers.remove(coupon);
						break;
					}
				} while (true);
			}
			Analytics.getInstance();
			// merchant must be set here, because the redraw uses showMerchant.
			Analytics.logMerchantViewed(merchant.locationIdentifier,
					merchant.merchantIdentifier, "List");
			showMerchant();
		} else {
			NetworkRequest.create(this).send(7, databag);
		}
	}

	protected void onScreenChanged() {
	}

	public void onDataRefresh() {
	}

	/**
	 * Shows the merchant screen for a newly chosen merchant location with its offers fetched again.
	 */
	public final void showSelectedLocation() {
		offers = null;
		showMerchant();
	}

	/**
	 * Clearing offers first makes showMerchant treat them as not loaded until the response fills
	 * them in again.
	 */
	protected final void requestMerchantOffers() {
		offers = null;
		DataBag databag = new DataBag();
		databag.put(new Integer(merchant.locationIdentifier), "locId");
		AccessActivity.showProgress(this, true);
		NetworkRequest.create(this).send(6, databag);
	}

	/**
	 * Replaces merchant.photoUrls with a list holding only the first offer's logo, when it has
	 * one. With no offers the photo list is left unchanged; a first offer without a logo leaves it
	 * empty.
	 */
	public final void attachOfferPhoto() {
		if (offers.size() > 0) {
			merchant.photoUrls = new ArrayList();
			Coupon coupon = (Coupon) offers.get(0);
			if (coupon.offerLogoUrl != null) {
				merchant.photoUrls.add(coupon.offerLogoUrl);
			}
		}
	}

	/**
	 * Rebuilt before each display. Help and logout appear on the listed screens, and the coupon
	 * screen adds terms of use. Any other screen code gives an empty menu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		switch (currentScreen) {
		case 3:
		case 6:
		case 7:
		case 8:
			menu.add(0, 8195, 0, R.string.help);
			menu.add(0, 8194, 0, R.string.logout);
			break;
		case 1:
			menu.add(0, 8195, 0, R.string.help);
			menu.add(0, 8194, 0, R.string.logout);
			break;
		case 4:
			menu.add(0, 8195, 0, R.string.help);
			menu.add(0, 8194, 0, R.string.logout);
			menu.add(0, 8197, 0, R.string.terms_of_use);
			break;
		case 2:
		case 10:
			menu.add(0, 8195, 0, R.string.help);
			menu.add(0, 8194, 0, R.string.logout);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Item ids match those added in onPrepareOptionsMenu. The terms item shows offer.disclaimer,
	 * so it relies on an offer being selected, as it is on screen 4.
	 */
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case 8194:
			AccessActivity.instance.logout();
			break;
		case 8197:
			CommonUtils.showTermsDialog(this, offer.disclaimer);
			break;
		case 8195:
			String helpText = "";
			// The coupon screen gets its own help text; all others get the app help text filled
			// with the app version.
			if (currentScreen == 4) {
				Analytics.getInstance();
				Analytics.logHelpViewed("Offer");
				helpText = getString(R.string.couponhelptext);
			} else {
				Analytics.getInstance();
				Analytics.logHelpViewed("App");
				helpText = getString(R.string.apphelptext, CommonUtils.getAppVersion(this));
			}
			CommonUtils.showMessageDialog(this, getString(R.string.need_help_header), helpText);
			break;
		case 8196:
			showDialog(20481);
			break;
		default:
			break;
		}
		return true;
	}

	// Collects the url, link text and full markup of each <a href> anchor in the html
	private Vector parseLinks(String html) {
		Vector links = new Vector();
		boolean searching = true;
		
		while (searching == true)
		{
			try
			{
				int anchorStart = html.indexOf("<a href=");
				
				if(anchorStart != -1)
				{
					// The anchor runs from "<a href=" to the first "</a>" in the remaining text.
					// The 9 characters of `<a href="` are skipped, and the URL ends at the next
					// double quote. Only double-quoted href values are read as intended.
					String anchor = html.substring(anchorStart, html.indexOf("</a>") + 4);
					String afterHref = anchor.substring(9);
					String url = afterHref.substring(0, afterHref.indexOf("\""));
					int textStart = anchor.indexOf(">");
					int anchorEnd = anchor.indexOf("</a>");
					// The link text lies between the first ">" in the anchor and its "</a>".
					String text = anchor.substring(textStart + 1, anchorEnd);
					HtmlLink link = new HtmlLink(this);
					link.text = text;
					link.url = url;
					link.anchorHtml = anchor;
					links.add(link);
					// anchorEnd is relative to anchorStart, so anchorStart + anchorEnd + 4 is just past
					// "</a>". For example, in `x<a href="u">t</a>y` the anchor starts at 1 and anchorEnd
					// is 13, so parsing continues at 18 with "y", after recording url "u" and text "t".
					html = html.substring(anchorStart + anchorEnd + 4);
				}
				else
				{
					searching = false;
				}
			} catch (Exception exception)
			{
				searching = false;
			}
		}
		return links;
	}

	public final RedeemOfferTask createRedeemTask(int redeemType) {
		return new RedeemOfferTask(this, redeemType);
	}
}
