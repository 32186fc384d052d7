package com.dalverix.freedomdeals.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.FindTabActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.gcm.GcmRegistrar;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.stubserver.DealsServer;
import com.google.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Registration, the version check, the map and the location search, in the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	DealsServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		letTheAppRest();
		server.stop();
	}

	/** Lets the app's own timers and delayed steps (2 s each) end before the next test starts it again. */
	static void letTheAppRest() {
		Host.settle(3000);
	}

	/** The server stand-in, once its port is free (other test runs on this machine use it too). */
	static DealsServer startServer() throws Exception {
		for (int attempt = 0;; attempt++) {
			try {
				return DealsServer.start();
			} catch (java.net.BindException busy) {
				if (attempt == 300) {
					throw busy;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** A returning member (program 1001, member 2002 of the server's data), as registration saved him. */
	static void saveMember() throws Exception {
		MemberProfile profile = new MemberProfile();
		profile.programIdentifier = "1001";
		profile.memberIdentifier = "2002";
		profile.countryCode = "US";
		DataBag state = new DataBag();
		state.put(profile.toMap(), "currentMember");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "savedata.plist");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(state);
		}
	}

	/** Starts the app for the saved member and gives it a GPS fix in lower Manhattan; returns once the Find tab lists categories. */
	static void startApp() throws Exception {
		saveMember();
		Host.launch();
		assertTrue(Host.settleUntil(() -> AccessActivity.instance != null && AccessActivity.instance.initialized
				&& Host.top() == AccessActivity.instance, 20000));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.0060);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.lastLocation != null && categories() != null
				&& categories().getAdapter() != null && categories().getAdapter().getCount() > 0, 10000));
	}

	static ListView categories() {
		return FindTabActivity.instance == null ? null : (ListView) FindTabActivity.instance.findViewById(R.id.list_categories);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String title(android.app.Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	@Test
	public void registrationOfAGoodMemberSavesHimAndOpensTheTabs() throws Exception {
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 10000));
		Activity registration = Host.top();
		type(registration, R.id.edit_mobile_password, "1001 - 2002");
		type(registration, R.id.edit_first_name, "Pat");
		type(registration, R.id.edit_last_name, "Doe");
		type(registration, R.id.edit_email, "pat.doe@example.com");
		type(registration, R.id.zip_code_edit, "10007");
		registration.findViewById(R.id.birthday_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1985, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		registration.findViewById(R.id.profile_save).performClick();

		assertTrue(Host.settleUntil(() -> Host.top() == AccessActivity.instance && AccessActivity.instance.loggedIn
				&& Host.screen() instanceof FindTabActivity, 20000));
		MemberProfile member = AccessActivity.instance.member;
		assertEquals("2002", member.memberIdentifier);
		assertEquals("77", member.organizationIdentifier); // only the server knows it
		assertEquals("06/01/1985", member.birthday);
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "savedata.plist").exists());
		// The push registration made after login reaches the server with its id (request 25).
		assertTrue(Host.settleUntil(() -> !GcmRegistrar.getRegistrationId().isEmpty() && server.recorded.stream()
				.anyMatch(r -> r.startsWith("25 1001-2002") && r.contains("pushId=" + GcmRegistrar.getRegistrationId())), 5000));
	}

	@Test
	public void registrationWithAnInvalidEmailShowsItsErrorAndSendsNothing() throws Exception {
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 10000));
		Activity registration = Host.top();
		type(registration, R.id.edit_mobile_password, "1001-2002");
		type(registration, R.id.edit_first_name, "Pat");
		type(registration, R.id.edit_last_name, "Doe");
		type(registration, R.id.edit_email, "pat.doe@@example.com");
		type(registration, R.id.zip_code_edit, "10007");
		registration.findViewById(R.id.profile_save).performClick();
		Host.settle(1500);

		assertEquals(registration.getString(R.string.emailinvalid), title(Host.dialog()));
		assertNull(AccessActivity.instance.member);
		assertTrue(Host.top() instanceof RegistrationActivity);
	}

	@Test
	public void anOlderVersionGetsTheUpgradeDialogWhoseYesOpensTheStore() throws Exception {
		server.data.get("Version").get(0).put("latestVersion", "1.0.1");
		server.data.get("Version").get(0).put("isForcedToUpgrade", "true");
		saveMember();
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.dialog() != null && title(Host.dialog()).equals("Upgrade is required"), 15000));
		AlertDialog upgrade = (AlertDialog) Host.dialog();

		upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		List<String> opened = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			opened.add(String.valueOf(i.getData()));
		}
		assertTrue(opened.toString(), opened.contains("market://details?id=com.dalverix.freedomdeals"));
		assertTrue(upgrade.isShowing());

		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Close" leaves the app
		Host.settle(1000);
		assertNull(Host.top());
	}

	@Test
	public void tappingAPinShowsTheMerchantWhoseDetailsAreReturnedToTheFindTab() throws Exception {
		startApp();
		ListView list = categories();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((OfferData) list.getAdapter().getItem(i)).label.equals("39")) { // Dining
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
			}
		}
		assertTrue(Host.settleUntil(() -> FindTabActivity.instance.findViewById(R.id.offers_map) != null
				&& !AccessActivity.instance.merchants.isEmpty(), 5000));
		FindTabActivity.instance.findViewById(R.id.offers_map).performClick();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof AccessMapActivity, 5000));
		AccessMapActivity map = (AccessMapActivity) Host.top();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The map is centred on the nearest merchant; its pin (20x32) stands above that point, the
		// position dot (16x16) a little to the left.
		float x = mapView.getWidth() / 2f + 6, y = mapView.getHeight() / 2f - 20;
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

		View popup = map.findViewById(R.id.map_popup_show_merchant);
		assertTrue(popup.isShown());
		String name = ((TextView) map.findViewById(R.id.merchant_name)).getText().toString();
		assertEquals(AccessActivity.instance.merchants.get(0).locationName, name);
		popup.performClick();
		assertEquals(AccessMapActivity.RESULT_REFRESH, shadowOf(map).getResultCode());
		assertEquals("" + AccessActivity.instance.merchants.get(0).locationIdentifier,
				shadowOf(map).getResultIntent().getStringExtra("merchantid"));
		assertTrue(map.isFinishing());
	}

	@Test
	@Config(shadows = ScreensTest.ShadowPlaces.class)
	public void aTypedPlaceIsLookedUpReturnedAndOfferedAgainAsRecent() throws Exception {
		startApp();
		FindTabActivity.instance.findViewById(R.id.list_options).performClick();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof SearchActivity, 5000));
		SearchActivity search = (SearchActivity) Host.top();
		type(search, R.id.current_location_edit, "Chicago");
		search.findViewById(R.id.get_deals_button).performClick();

		Intent result = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("Chicago", result.getStringExtra("Access.SearchActivity.CURRENT_LOC_STRING"));
		assertEquals(41.8781, ((Location) result.getParcelableExtra("Access.SearchActivity.CURRENT_LOCATION")).getLatitude(), 1e-4);
		assertEquals(25, result.getIntExtra("Access.SearchActivity.SEARCH_RADIUS", 0));
		File recent = new File(search.getFilesDir(), "access_recent_locations.dat");
		assertTrue(Host.settleUntil(() -> recent.exists() && new String(readAll(recent)).contains("Chicago~~"), 5000));

		Host.settleUntil(() -> !(Host.top() instanceof SearchActivity), 3000);
		FindTabActivity.instance.findViewById(R.id.list_options).performClick();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof SearchActivity && Host.top() != search
				&& ((SearchActivity) Host.top()).recentLocations != null, 5000));
		SearchActivity again = (SearchActivity) Host.top();
		again.findViewById(R.id.recent_locations_button).performClick();
		Host.settle(200);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recent_location_list);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Chicago", ((TextView) newest.findViewById(R.id.location_text)).getText().toString());
		list.performItemClick(newest, 0, list.getAdapter().getItemId(0));
		assertEquals(-87.6298, again.currentLocation.getLongitude(), 1e-4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** The phone's geocoding service: two places it knows by name and by position. */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		static final String[] NAMES = { "New York", "Chicago" };
		static final double[][] POINTS = { { 40.7128, -74.0060 }, { 41.8781, -87.6298 } };

		static Address address(int i) {
			Address a = new Address(Locale.US);
			a.setLocality(NAMES[i]);
			a.setLatitude(POINTS[i][0]);
			a.setLongitude(POINTS[i][1]);
			return a;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equalsIgnoreCase(name.trim())) {
					found.add(address(i));
				}
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			int nearest = 0;
			for (int i = 1; i < NAMES.length; i++) {
				if (Math.hypot(POINTS[i][0] - latitude, POINTS[i][1] - longitude)
						< Math.hypot(POINTS[nearest][0] - latitude, POINTS[nearest][1] - longitude)) {
					nearest = i;
				}
			}
			List<Address> found = new ArrayList<>();
			found.add(address(nearest));
			return found;
		}
	}
}
