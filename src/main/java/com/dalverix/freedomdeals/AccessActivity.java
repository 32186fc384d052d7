/*
 * Hosts the five tabs and carries the start-up, location, message, push and redemption logic that
 * they reach through public and static fields. onCreate builds the tabs, starts continuous
 * location updates and opens the splash. startLoading then advances one step per call, and network
 * replies come back through onRequestResult, which stores their data and often calls startLoading
 * again. Member, pack, favorites and the notification flag are serialized to the cache directory
 * by saveState and read back by restoreState. Push and watch intents wait in pendingIntent until
 * the start-up has set initialized and the activity resumes.
 */
package com.dalverix.freedomdeals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import com.dalverix.freedomdeals.activities.RegistrationActivity;
import com.dalverix.freedomdeals.activities.SplashActivity;
import com.dalverix.freedomdeals.adapters.CouponAdapter;
import com.dalverix.freedomdeals.gcm.GcmRegistrar;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.AccessToken;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.Deal;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.GroupPack;
import com.dalverix.freedomdeals.objects.GroupPackListener;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.RedemptionInfo;
import com.dalverix.freedomdeals.utils.AppSetup;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;

/**
 * Launcher activity: holds the five tabs, runs the start-up sequence and keeps the state the tabs
 * share (member, group pack, location and lists).
 */
public class AccessActivity extends TabActivity implements ResponseCallback, LocationListener, GroupPackListener {
	/**
	 * Tabs and helper tasks reach the activity through this field; onDestroy clears it only while
	 * it still refers to the activity being destroyed, so a newer instance keeps its reference.
	 */
	public static AccessActivity instance;
	/**
	 * The single shared progress dialog, or null when none is shown; showProgress is the only
	 * method that creates or clears it.
	 */
	static ProgressDialog loadingDialog;
	/**
	 * Set by the request type 5 reply when a merchant named from outside the lists is opened; this
	 * class never clears it.
	 */
	static boolean watchingMerchant;

	// Request types for the program's OAuth token and an offer's redemption details.
	static final int REQUEST_PROGRAM_TOKEN = 27;
	static final int REQUEST_REDEEM_DETAILS = 28;
	/**
	 * Milliseconds a one-shot search may run (30 seconds) before LocationTimeoutTask is scheduled
	 * to fire.
	 */
	static final long LOCATION_TIMEOUT = 30000;
	/**
	 * Written by updateLocationInformation and read in onCreate as fallbackLocation, so the last
	 * position survives a restart.
	 */
	static final String LOCATION_PREFERENCES = "com.dalverix.freedomdeals.location_preference";

	/**
	 * TAB_ACTIVITIES and TAB_LABELS are parallel by index, and onCreate loops over
	 * TAB_ACTIVITIES.length, so both arrays must keep the same length; index 0 is the tab that the
	 * request type 5 reply switches to.
	 */
	static final Class[] TAB_ACTIVITIES = { FindTabActivity.class, FavoritesTabActivity.class,
			MessagesTabActivity.class, SavedTabActivity.class, ProfileTabActivity.class };
	static final int[] TAB_LABELS = { R.string.tab_find, R.string.tab_favorites, R.string.tab_messages,
			R.string.tab_saved, R.string.tab_profile };

	/**
	 * Null means no member yet; startLoading uses this to choose its next step, and logout and
	 * clearSession set it back to null.
	 */
	public MemberProfile member;
	public GroupPack groupPack;

	/**
	 * onLocationChanged sets gpsLocation, lastLocation and networkLocation to the same fix;
	 * computeDistance reads only gpsLocation.
	 */
	public Location gpsLocation;
	public Location lastLocation;
	public Location networkLocation;
	/**
	 * Set in onCreate only when a saved position exists; otherwise it stays null.
	 */
	Location fallbackLocation;
	String locationName;
	public int radius = 25;
	LocationManager gpsManager;
	LocationManager networkManager;
	/**
	 * When true, startLocationSearch skips that provider even if the system has it enabled.
	 */
	boolean gpsDisabled;
	boolean networkDisabled;
	LocationSearchListener locationCallback;
	/**
	 * Non-null only while a one-shot search is running; stopLocationUpdates cancels it and sets it
	 * back to null.
	 */
	private Timer locationTimer;

	/**
	 * Replaced by the request type 4 reply, then sorted by distance; uniqueMerchants is derived
	 * from it by buildUniqueMerchants.
	 */
	public ArrayList<MerchantLocation> merchants = new ArrayList<MerchantLocation>();
	ArrayList<MerchantLocation> uniqueMerchants = new ArrayList<MerchantLocation>();
	public ArrayList categories = new ArrayList();
	public ArrayList<FavoriteMerchant> favorites = new ArrayList<FavoriteMerchant>();
	boolean favoritesNeedRefresh = true;
	ArrayList redemptions = new ArrayList();
	/**
	 * Null until the first request type 8 reply and again after clearSession; every loop over it
	 * checks for null first.
	 */
	ArrayList messages;
	/**
	 * Integer message ids marked read, persisted to messagesread.plist; ids are only ever added,
	 * never removed.
	 */
	ArrayList readMessageIds = new ArrayList();
	/**
	 * The push message being handled; its action decides what the replies to request types 5 and 6
	 * do.
	 */
	Deal pendingMessage;
	boolean offerMissing;
	/**
	 * resetLists sets pagesLoaded and merchantTotal to 0; the request type 4 reply sets 1 and the
	 * server's total.
	 */
	public int pagesLoaded;
	public int merchantTotal;
	public int showDiscounts = 1;
	public int showRewards = 1;
	String redemptionId;
	/**
	 * Null until a REQUEST_PROGRAM_TOKEN reply carries a token; redeemOffer and RedeemOfferTask
	 * branch on it, and logout clears it.
	 */
	AccessToken oauthToken;
	/**
	 * Saved with the member state and sent along with the push id by registerPush.
	 */
	boolean notificationsEnabled = true;
	boolean logoutFlag;

	/**
	 * Set by the login reply, including the offline case, so that startLoading moves on.
	 */
	public boolean loggedIn;
	/**
	 * Set once, when startLoading reaches its last step; onResume handles pending intents only
	 * after this.
	 */
	public boolean initialized;
	/**
	 * Starts true and is cleared on the first step that finds a member, so DelayedRefreshTask runs
	 * once per activity.
	 */
	public boolean allowUpgradePrompt = true;
	public boolean restoring;
	public boolean resetPending;
	/**
	 * True between onResume and onPause.
	 */
	public boolean resumed;
	/**
	 * Set when login fails with no connection; onResume clears it once the network is back.
	 */
	public static boolean suspended;

	/**
	 * When set, this overrides the tab host's current activity in getCurrentActivity.
	 */
	private Activity currentActivity;
	private AccessLocationListener locationListener;
	private Intent pendingIntent;
	/**
	 * These are stored so that the matching reply in onRequestResult can act on them; a second
	 * call before the reply overwrites the first.
	 */
	private Coupon redeemingOffer;
	private AsyncTask redeemTask;
	private AsyncTask programTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the tabs are added: the tab activities read it in their onCreate.
		instance = this;
		AppSetup.init(this);
		GcmRegistrar.initialize(this);

		// updateLocationInformation writes Latitude and Longitude together, so when Latitude is
		// present Longitude is too.
		SharedPreferences pref = getSharedPreferences(LOCATION_PREFERENCES, MODE_PRIVATE);
		if (pref.contains("Latitude")) {
			fallbackLocation = new Location("saved");
			fallbackLocation.setLatitude(pref.getFloat("Latitude", 0.0F));
			fallbackLocation.setLongitude(pref.getFloat("Longitude", 0.0F));
		}

		TabHost tabHost = getTabHost();
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, null);
			((TextView) indicator.findViewById(R.id.tab_label)).setText(TAB_LABELS[i]);
			// Each tab is tagged "tab0" to "tab4" and starts its own activity by intent.
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(indicator)
					.setContent(new Intent(this, TAB_ACTIVITIES[i])));
		}
		// The listener replaces the widget's own click handling, so a reselected tab is reset.
		for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
			tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new TabClickListener(this, i));
		}

		// Continuous updates keep the merchant list bound to the current position.
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// A listener separate from this activity: onDestroy removes it, while stopLocationUpdates
		// removes only the one-shot search's listener (this), so each can be stopped without
		// touching the other.
		locationListener = new AccessLocationListener(this);
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// At most one update every 60000 ms (one minute) and only after the device has moved
			// 100 metres.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
		}
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, locationListener);
		}

		// The launch intent is kept so that a push or watch request opening the app is handled
		// after start-up.
		pendingIntent = getIntent();
		// Request code 0; onRequestResult closes the splash with finishActivity(0).
		showSplash();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the latest intent is kept; an earlier one not yet handled is replaced.
		pendingIntent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (suspended && CommonUtils.isNetworkAvailable()) {
			setSuspended(false);
		}
		// Push and watch intents are acted on once the start-up has loaded the member.
		if (initialized && pendingIntent != null) {
			// Handled once and then cleared, so a later resume does not repeat it.
			handleIntent(pendingIntent);
			pendingIntent = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// The one-shot search and the continuous updates are both stopped before the activity goes
		// away.
		stopLocationUpdates();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
		AppSetup.release();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back on the splash, the registration or a forced upgrade leaves the app.
		if (resultCode == 40961) {
			finish();
		} else if (requestCode == 3 && locationCallback != null) {
			startLocationSearch(locationCallback);
		}
	}

	/**
	 * Shows the global loading indicator; only one is ever shown.
	 */
	public static void showProgress(Context ctx, boolean show) {
		// A show request while a dialog is already up does nothing, and a null context is ignored.
		if (show) {
			if (loadingDialog == null && ctx != null) {
				// A tab's own activity has no window of its own to show a dialog in.
				if (ctx instanceof Activity && ((Activity) ctx).getParent() != null) {
					ctx = ((Activity) ctx).getParent();
				}
				loadingDialog = new ProgressDialog(ctx);
				CommonUtils.attachProgressKeyListener(loadingDialog);
				loadingDialog.show();
			}
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so that the next show request creates a new dialog.
			loadingDialog = null;
		}
	}

	public static boolean isSuspended() {
		return suspended;
	}

	static boolean isRetailerMode() {
		return false;
	}

	/**
	 * Keeps the last position for the watch, which reads it when the app is not running.
	 */
	static void updateLocationInformation(AccessActivity a, Location l) {
		// Coordinates are stored as floats; near latitude 40 a float step is about 3.8e-6 degrees,
		// roughly 0.4 m, which is enough for a last-known position.
		a.getSharedPreferences(LOCATION_PREFERENCES, MODE_PRIVATE).edit()
				.putFloat("Latitude", (float) l.getLatitude())
				.putFloat("Longitude", (float) l.getLongitude()).commit();
		// The flag goes to a separate preference file; commit writes synchronously before
		// returning.
		a.getSharedPreferences("SendGpsAppPrefs", MODE_PRIVATE).edit().putBoolean("GPS_ACQUIRED", true).commit();
	}

	/**
	 * One step of the start-up; called by each splash and again after each step's reply.
	 */
	public void startLoading() {
		// Trace: with no saved file, member stays null and StartupDelayTask runs. Once a member
		// exists, the first pass runs DelayedRefreshTask, a later pass sends the login request
		// (type 1), and its reply sets loggedIn and calls startLoading again.
		if (member == null) {
			restoreState();
		}
		if (member == null) {
			new StartupDelayTask(this).execute();
		} else if (allowUpgradePrompt) {
			allowUpgradePrompt = false;
			new DelayedRefreshTask(this).execute();
		} else if (!loggedIn) {
			requestMemberLogin();
		} else if (!initialized) {
			// Set before the requests go out, so a repeated call does not send messages and
			// request type 2 a second time.
			initialized = true;
			requestMessages();
			NetworkRequest.create(this).send(2, new DataBag());
		}
	}

	void requestVersionCheck() {
		// The request is created on the splash rather than on this activity; onRequestResult here
		// has no case for type 29.
		NetworkRequest.create(SplashActivity.instance).send(29, new DataBag());
	}

	public void showSplash() {
		startActivityForResult(new Intent(this, SplashActivity.class), 0);
	}

	public void openRegistration() {
		// Request code 1; the registration screen is also opened by logout.
		startActivityForResult(new Intent(this, RegistrationActivity.class), 1);
	}

	@Override
	public Activity getCurrentActivity() {
		// The order of lookup is the activity set explicitly, then the tab host's current one,
		// then this activity.
		if (currentActivity != null) {
			return currentActivity;
		}
		Activity a = super.getCurrentActivity();
		return a != null ? a : this;
	}

	public void setCurrentActivity(Activity a) {
		currentActivity = a;
	}

	public void showOnUiThread(Activity a) {
		setCurrentActivity(a);
		// The activity is stored first, so that ApplyThemeRunnable and later calls to
		// getCurrentActivity see it.
		runOnUiThread(new ApplyThemeRunnable(this, a));
	}

	void applyTabBackground() {
		for (int i = 0; i < getTabWidget().getTabCount(); i++) {
			// With a pack image, every tab uses it as background; without one, every tab gets the
			// fixed colour.
			if (groupPack != null && groupPack.tintBotImage != null) {
				getTabWidget().getChildTabViewAt(i).setBackgroundDrawable(
						new android.graphics.drawable.BitmapDrawable(getResources(), groupPack.tintBotImage));
			} else {
				getTabWidget().getChildTabViewAt(i).setBackgroundColor(0xFF1F3A5F);
			}
		}
	}

	public void setLocationCallback(LocationSearchListener l) {
		locationCallback = l;
	}

	void refreshUi() {
		runOnUiThread(new BadgeUpdater(this));
	}

	/**
	 * One-shot location search; the fix goes to cb.onLocationFound, a timeout to cb.onLocationUnavailable.
	 */
	public void startLocationSearch(LocationSearchListener cb) {
		// Any search already running, with its timer and listeners, is cancelled before the new
		// one starts.
		stopLocationUpdates();
		locationCallback = cb;
		showProgress((Context) cb, true);
		gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		networkManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean searching = false;
		if (!gpsDisabled && gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Zero time and distance ask for every update; the first fix from either provider ends
			// the search through onLocationChanged.
			gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			searching = true;
		}
		if (!networkDisabled && networkManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			networkManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			searching = true;
		}
		// With neither provider usable, the callback is told at once and no timer is started.
		if (!searching) {
			showProgress((Context) cb, false);
			if (cb != null) {
				cb.onLocationUnavailable();
			}
			return;
		}
		locationTimer = new Timer();
		locationTimer.schedule(new LocationTimeoutTask(this), LOCATION_TIMEOUT);
	}

	public void stopLocationUpdates() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (gpsManager != null) {
			gpsManager.removeUpdates(this);
		}
		if (networkManager != null) {
			networkManager.removeUpdates(this);
		}
	}

	/**
	 * The fix from whichever provider answers first stops both providers and the timer, is saved
	 * to preferences, and then the callback is told.
	 */
	public void onLocationChanged(Location l) {
		stopLocationUpdates();
		lastLocation = l;
		gpsLocation = l;
		networkLocation = l;
		updateLocationInformation(this, l);
		showProgress((Context) locationCallback, false);
		if (locationCallback != null) {
			locationCallback.onLocationFound();
		}
	}

	public void showGpsDisabledDialog(Activity a) {
		// A tab's activity is replaced by its parent, which owns the window the dialog needs.
		new AlertDialog.Builder(a.getParent() != null ? a.getParent() : a)
				.setTitle(R.string.gps_disabled_title)
				.setMessage(R.string.gps_disabled_message)
				.setPositiveButton(R.string.location_settings, new LocationSettingsClickListener(this))
				.setNegativeButton(R.string.close, new CancelClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.setOnKeyListener(new SearchKeyBlockListener(this))
				.show();
	}

	/**
	 * Miles from the current position, as text with a decimal point.
	 */
	public void computeDistance(MerchantLocation m) {
		// Without a fix or coordinates, m.distance is left as it was.
		if (gpsLocation == null || m.latitude == null || m.longitude == null) {
			return;
		}
		float[] results = new float[1];
		Location.distanceBetween(gpsLocation.getLatitude(), gpsLocation.getLongitude(),
				Double.parseDouble(m.latitude), Double.parseDouble(m.longitude), results);
		// Metres are divided by 1609.344 to give miles; for example, 3218.688 m gives "2.0".
		m.distance = Float.toString(results[0] / 1609.344F);
	}

	/**
	 * Decodes the images of a saved pack, which it holds as data; without a pack the screens keep
	 * the bars and backgrounds of their layouts.
	 */
	public void loadPackResources() {
		// The pack is decoded only when it holds image data and has not been loaded; the result
		// returns through onLoadFinished.
		if (groupPack != null && groupPack.bundle != null && groupPack.bundle.fetch("titleData") != null && !groupPack.loaded) {
			groupPack.listener = this;
			groupPack.load();
		}
	}

	public void sortMerchants() {
		// Distances must be filled in first, because DistanceComparator parses each location's
		// distance string.
		for (int i = 0; i < merchants.size(); i++) {
			computeDistance(merchants.get(i));
		}
		Collections.sort(merchants, new DistanceComparator(this));
	}

	/**
	 * One entry per brand, the nearest first as the list is sorted.
	 */
	public void buildUniqueMerchants() {
		// brands and uniqueMerchants are parallel by index. Example: brands [7, 3, 7] give two
		// kept rows, brand 7 with a count of 2 and brand 3 with a count of 1.
		ArrayList<Integer> brands = new ArrayList<Integer>();
		uniqueMerchants = new ArrayList<MerchantLocation>();
		for (int i = 0; i < merchants.size(); i++) {
			if (!brands.contains(merchants.get(i).brandIdentifier)) {
				brands.add(merchants.get(i).brandIdentifier);
				uniqueMerchants.add(merchants.get(i));
				// The count is reset to 0 on the first row of a brand, because the line below then
				// counts that row too.
				merchants.get(i).schemaVersion = 0;
			}
			// A kept row counts its brand's locations; above 1 its list row shows the more-locations button.
			uniqueMerchants.get(brands.indexOf(merchants.get(i).brandIdentifier)).schemaVersion++;
		}
	}

	/**
	 * New lists are assigned rather than the old ones cleared, so any reference to an old list
	 * keeps its contents.
	 */
	public void resetLists() {
		merchants = new ArrayList<MerchantLocation>();
		uniqueMerchants = new ArrayList<MerchantLocation>();
		categories = new ArrayList();
		redemptions = new ArrayList();
		pagesLoaded = 0;
		merchantTotal = 0;
		favoritesNeedRefresh = true;
		resetPending = true;
	}

	void loadFavoritesFromFile() {
		// This is the file written by saveState; a missing or unreadable file leaves favorites
		// empty.
		DataBag state = (DataBag) readFile("savedata.plist");
		ArrayList saved = state != null ? (ArrayList) state.fetch("favorites") : null;
		favorites = new ArrayList<FavoriteMerchant>();
		for (int i = 0; saved != null && i < saved.size(); i++) {
			FavoriteMerchant favorite = new FavoriteMerchant();
			favorite.fromBundle((DataBag) saved.get(i));
			favorites.add(favorite);
		}
	}

	/**
	 * Read flags are kept in the cache, so they survive the process being killed.
	 */
	void saveMessagesRead() {
		for (int i = 0; messages != null && i < messages.size(); i++) {
			Deal message = (Deal) messages.get(i);
			if (message.read && !readMessageIds.contains(Integer.valueOf(message.messageId))) {
				readMessageIds.add(Integer.valueOf(message.messageId));
			}
		}
		// The whole id list is rewritten to the cache on each call.
		writeFile("messagesread.plist", readMessageIds);
	}

	void loadMessagesReadFromCache() {
		// If the file is missing, the ids already in memory are kept and reapplied.
		ArrayList saved = (ArrayList) readFile("messagesread.plist");
		if (saved != null) {
			readMessageIds = saved;
		}
		for (int i = 0; messages != null && i < messages.size(); i++) {
			Deal message = (Deal) messages.get(i);
			if (readMessageIds.contains(Integer.valueOf(message.messageId))) {
				message.read = true;
			}
		}
	}

	public void requestMessages() {
		DataBag bag = new DataBag();
		// DataBag.put takes the value first and the key second.
		bag.put(getPackageName(), "package");
		NetworkRequest.create(this).send(8, bag);
	}

	void showMessage(Deal m) {
		String text = m.title;
		if (m.subtitle != null && m.subtitle.length() > 0) {
			text += "\n\n" + m.subtitle;
		}
		// The title is the location's name when the message has a location, and its category
		// otherwise.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(m.location != null ? m.location.locationName : m.category)
				.setMessage(Html.fromHtml(text))
				.setNegativeButton(R.string.close, new CancelClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.setOnKeyListener(new SearchKeyMessageListener(this));
		// The action button is added only when the message carries footer text.
		if (m.footer != null) {
			builder.setPositiveButton(m.footer, new OfferActionClickListener(this, m));
		}
		builder.show();
	}

	void sendImpression(String event, int offerId, int locationId, int messageId) {
		DataBag bag = new DataBag();
		bag.put(event, "type");
		bag.put(Integer.valueOf(offerId), "offerId");
		bag.put(Integer.valueOf(locationId), "locId");
		bag.put(Integer.valueOf(messageId), "messageId");
		// Request type 23; onRequestResult has no case for its reply.
		NetworkRequest.create(this).send(23, bag);
	}

	/**
	 * Opens a merchant named from outside the lists (watch, push) on the Find tab.
	 */
	public void watchMerchant(int locationId) {
		DataBag bag = new DataBag();
		bag.put(Integer.valueOf(locationId), "locId");
		// The reply arrives as request type 5, which switches to the first tab and opens this
		// merchant.
		NetworkRequest.create(this).send(5, bag);
	}

	/**
	 * Sends the push id; when it cannot go now, the Find tab sends it on its next start.
	 */
	public void registerPush(boolean flag) {
		// With no member or no network the send is deferred by setting a preference flag instead.
		if (member == null || !CommonUtils.isNetworkAvailable()) {
			getSharedPreferences("PushIdAppPrefs", MODE_PRIVATE).edit()
					.putBoolean("SEND_PUSH_IDENTIFICATION", true).commit();
			return;
		}
		DataBag bag = new DataBag();
		bag.put(GcmRegistrar.getRegistrationId(), "pushId");
		bag.put(Boolean.valueOf(notificationsEnabled), "notifications");
		NetworkRequest.create(this).send(25, bag);
	}

	/**
	 * Fetches the offer's redemption details, then runs onDone; without a program token onDone
	 * asks for one first.
	 */
	public void redeemOffer(Coupon offer, int redeemType, AsyncTask onDone) {
		// Without a token, onDone runs at once; a RedeemOfferTask then requests the token and
		// comes back here.
		if (oauthToken == null) {
			onDone.execute();
			return;
		}
		redeemingOffer = offer;
		redeemTask = onDone;
		DataBag bag = new DataBag();
		bag.put(Integer.valueOf(offer.offerId), "offerId");
		// redeemButtonIds and redemptionTypes are parallel; a button id with no match leaves out
		// the redemptionType key.
		for (int i = 0; i < CouponAdapter.redeemButtonIds.length; i++) {
			if (CouponAdapter.redeemButtonIds[i] == redeemType) {
				bag.put(CouponAdapter.redemptionTypes[i], "redemptionType");
			}
		}
		bag.put(oauthToken.token, "token");
		NetworkRequest.create(this).send(REQUEST_REDEEM_DETAILS, bag);
	}

	void requestProgram(String memberId, AsyncTask onDone) {
		// Runs from the REQUEST_PROGRAM_TOKEN reply once a token has been stored.
		programTask = onDone;
		DataBag bag = new DataBag();
		bag.put(memberId, "memberId");
		NetworkRequest.create(this).send(REQUEST_PROGRAM_TOKEN, bag);
	}

	public void setRedemptionId(String s) {
		redemptionId = s;
	}

	public void logout() {
		member = null;
		loggedIn = false;
		oauthToken = null;
		logoutFlag = true;
		// The session and lists are cleared before registration opens, so nothing from the old
		// member is shown or saved.
		clearSession();
		resetLists();
		openRegistration();
	}

	public void clearSession() {
		// Only the save file is deleted; messagesread.plist is kept.
		new File(getCacheDir(), "savedata.plist").delete();
		member = null;
		favorites = new ArrayList<FavoriteMerchant>();
		messages = null;
	}

	public void requestMemberLogin() {
		NetworkRequest.create(this).send(1, new DataBag());
	}

	/**
	 * Back online, the requests queued while offline are sent.
	 */
	void setSuspended(boolean b) {
		// Only a change from suspended to not suspended dispatches the next queued background
		// request.
		boolean wasSuspended = suspended;
		suspended = b;
		if (wasSuspended && !b) {
			BackgroundRequests.getInstance().dispatchNext();
		}
	}

	public void saveState() {
		// Without a member nothing is written, so any earlier save file stays as it was.
		if (member == null) {
			return;
		}
		DataBag state = new DataBag();
		state.put(member.toMap(), "currentMember");
		state.put(member.memberName, "memberName");
		if (groupPack != null) {
			state.put(groupPack.toBundle(), "groupPack");
		}
		ArrayList saved = new ArrayList();
		for (int i = 0; i < favorites.size(); i++) {
			saved.add(favorites.get(i).toBundle());
		}
		state.put(saved, "favorites");
		state.put(Boolean.valueOf(notificationsEnabled), "notificationsEnabled");
		writeFile("savedata.plist", state);
	}

	public void restoreState() {
		DataBag state = (DataBag) readFile("savedata.plist");
		// Without a saved member, no field is changed.
		if (state == null || state.fetch("currentMember") == null) {
			return;
		}
		member = new MemberProfile();
		member.fromMap((DataBag) state.fetch("currentMember"));
		member.memberName = (String) state.fetch("memberName");
		if (state.fetch("groupPack") != null) {
			groupPack = new GroupPack();
			// Only the raw bundle is restored; its images are decoded later by loadPackResources.
			groupPack.bundle = (DataBag) state.fetch("groupPack");
			groupPack.listener = this;
		}
		if (state.fetch("notificationsEnabled") != null) {
			notificationsEnabled = ((Boolean) state.fetch("notificationsEnabled")).booleanValue();
		}
		// Favorites come from a second read of the same save file.
		loadFavoritesFromFile();
	}

	private void writeFile(String name, Object value) {
		try {
			// Values are written with Java serialization; failures are printed and the caller is
			// not told.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), name)));
			out.writeObject(value);
			out.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private Object readFile(String name) {
		try {
			// Any failure, such as a missing file or a class that no longer matches, returns null,
			// which callers treat as no saved data.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getCacheDir(), name)));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Push notifications carry a message to show; the watch names a merchant to open.
	 */
	void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// A watch merchant id takes precedence over a push message in the same intent.
		if (extras.containsKey("access.EXTRA_WATCH_MERCHANT_ID")) {
			watchMerchant(extras.getInt("access.EXTRA_WATCH_MERCHANT_ID"));
		} else if (extras.getString("messageID") != null) {
			showPushMessage(extras);
		}
	}

	/**
	 * Actions 0, 1, 4 and 5 open a page, the store or a call; 2 opens a merchant and 3 one of its
	 * offers, named by the payload (location id) and extra (offer id).
	 */
	void showPushMessage(Bundle extras) {
		pendingMessage = new Deal();
		pendingMessage.messageId = parseId(extras.getString("messageID"));
		pendingMessage.action = parseId(extras.getString("action"));
		pendingMessage.title = extras.getString("title");
		// Push extras map onto Deal fields: staticURL becomes subtitle, payload becomes banner,
		// buttonText becomes footer, and alert becomes category.
		pendingMessage.subtitle = extras.getString("staticURL");
		pendingMessage.banner = extras.getString("payload");
		pendingMessage.footer = extras.getString("buttonText");
		pendingMessage.category = extras.getString("alert");
		// For actions 2 and 3 the merchant is requested first; the dialog for action 3 waits for
		// the replies to request types 5 and 6.
		if (pendingMessage.action == 2 || pendingMessage.action == 3) {
			pendingMessage.locationId = parseId(pendingMessage.banner);
			pendingMessage.offerId = parseId(extras.getString("extra"));
			offerMissing = false;
			watchMerchant(pendingMessage.locationId);
			if (pendingMessage.action == 2) {
				showPushDialog(new ClickThroughDialogListener(this), new SearchKeyIgnoreListener(this));
			}
		} else {
			// All other actions show the dialog at once, with the payload passed to the click
			// listener.
			showPushDialog(new DealActionClickListener(this, pendingMessage.banner), new SearchKeyPushListener(this));
		}
	}

	void showPushDialog(DialogInterface.OnClickListener action, DialogInterface.OnKeyListener keys) {
		new AlertDialog.Builder(this)
				.setTitle(pendingMessage.title)
				.setMessage(pendingMessage.category)
				.setPositiveButton(pendingMessage.footer != null ? pendingMessage.footer : getString(R.string.ok), action)
				.setNegativeButton(R.string.close, new CancelClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.setOnKeyListener(keys)
				.show();
	}

	/**
	 * Null or non-numeric text gives 0; for example, "12a" gives 0.
	 */
	private static int parseId(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception error) {
			return 0;
		}
	}

	public void onRequestResult(int type, DataBag bag, int status, NetworkRequest request, Exception e) {
		// Replies carry their list under "data"; a missing bag gives null.
		ArrayList data = bag != null ? (ArrayList) bag.fetch("data") : null;
		switch (type) {
		case 1:
			// Only a first element with memberStatus 0 is accepted as a logged-in member.
			if (data != null && data.size() > 0 && ((MemberProfile) data.get(0)).memberStatus == 0) {
				member = (MemberProfile) data.get(0);
				member.memberName = member.firstName + " " + member.lastName;
				loggedIn = true;
				saveState();
				startLoading();
			} else if (bag == null && status == 112) {
				// No connection: the app goes on with the saved member, offline.
				setSuspended(true);
				loggedIn = true;
				startLoading();
			} else {
				// A member the server no longer knows or refuses registers again.
				finishActivity(0);
				logout();
			}
			break;
		case 2:
			if (data != null && data.size() > 0) {
				// An empty reply keeps any existing pack, and with none an empty pack is created
				// so that later code has one.
				groupPack = (GroupPack) data.get(0);
			}
			if (groupPack == null) {
				groupPack = new GroupPack();
			}
			groupPack.listener = this;
			// The location is looked for once the start-up requests are answered.
			if (FindTabActivity.instance != null) {
				startLocationSearch(FindTabActivity.instance);
			}
			// A pack with data starts RefreshDataTask; otherwise the splash (request code 0) is
			// closed.
			if (groupPack.bundle != null) {
				new RefreshDataTask(this).execute();
			} else {
				finishActivity(0);
			}
			break;
		case 4:
			if (data != null) {
				merchants = data;
				pagesLoaded = 1;
				// The reply must carry "total" whenever it carries data.
				merchantTotal = ((Integer) bag.fetch("total")).intValue();
				sortMerchants();
				buildUniqueMerchants();
			}
			break;
		case 5:
			if (data != null && data.size() > 0) {
				// Switches to the first tab and hands it the merchant; FindTabActivity.instance
				// must already exist.
				watchingMerchant = true;
				getTabHost().setCurrentTab(0);
				FindTabActivity.instance.merchant = (MerchantLocation) data.get(0);
				showProgress(FindTabActivity.instance, true);
				FindTabActivity.instance.requestMerchantOffers();
				// For an offer push, the merchant's offers are requested as type 6 to find the
				// named offer.
				if (pendingMessage != null && pendingMessage.action == 3) {
					DataBag offers = new DataBag();
					offers.put(Integer.valueOf(pendingMessage.locationId), "locId");
					NetworkRequest.create(this).send(6, offers);
				}
			} else {
				offerMissing = true;
				if (pendingMessage != null && pendingMessage.action == 3) {
					showPushDialog(new OfferRedeemClickListener(this, R.id.offer_redeem_instore), new SearchKeyConsumeListener(this));
				}
			}
			break;
		case 6:
			// The offer of an offer push is looked up among its merchant's offers.
			for (int i = 0; data != null && i < data.size(); i++) {
				// Offers are matched by offerId; a match sets the Find tab's offer and returns,
				// skipping the not-found dialog below.
				if (((Coupon) data.get(i)).offerId == pendingMessage.offerId) {
					FindTabActivity.instance.offer = (Coupon) data.get(i);
					FindTabActivity.instance.pendingRedeem = true;
					showPushDialog(new OfferRedeemClickListener(this, R.id.offer_redeem_instore), new SearchKeyConsumeListener(this));
					return;
				}
			}
			showPushDialog(new OfferNotFoundClickListener(this), new SearchKeyConsumeListener(this));
			break;
		case 8:
			if (data != null) {
				// The list is replaced, then read flags are reapplied from the cache before the
				// badges refresh.
				messages = data;
				loadMessagesReadFromCache();
				refreshUi();
			}
			break;
		case REQUEST_PROGRAM_TOKEN:
			if (data != null && data.size() > 0) {
				// The token is stored before programTask runs, so redeemOffer finds it; with no
				// token, the progress dialog is hidden and error 119 is shown.
				oauthToken = (AccessToken) data.get(0);
				programTask.execute();
			} else {
				showProgress(getCurrentActivity(), false);
				CommonUtils.showErrorDialog(119, getCurrentActivity());
			}
			break;
		case REQUEST_REDEEM_DETAILS:
			if (data != null && data.size() > 0) {
				// Redemption details are attached when present; redeemTask runs either way.
				redeemingOffer.setLocation((RedemptionInfo) data.get(0));
			}
			redeemTask.execute();
			break;
		}
	}

	public void onLoadFinished(GroupPack pack, Exception e) {
		// Only a load with no error that marked the pack as loaded replaces groupPack and saves
		// it; the current screen is then themed again.
		if (e == null && pack.loaded) {
			groupPack = pack;
			saveState();
			showOnUiThread(getCurrentActivity());
		}
	}
}
