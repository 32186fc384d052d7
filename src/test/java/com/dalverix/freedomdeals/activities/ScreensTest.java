/*
 * Exercises whole screens of the app against the rule's test server: a new install's registration,
 * the version check at start-up, the map opened from the Find tab, and the search screen with its
 * place lookups. A test either launches with no saved member and reaches RegistrationActivity
 * through registration(), or starts a returning member through TestApp.startWithMember, on which
 * openSearch builds. State crosses activities through the static AccessActivity.instance and
 * FindTabActivity.instance and through files in the app's cache and files directories, which the
 * assertions read directly. The ShadowPlaces geocoder, switched on per test through @Config,
 * answers name and position lookups in the two search tests.
 */
package com.dalverix.freedomdeals.activities;

import static com.dalverix.freedomdeals.TestApp.title;
import static com.dalverix.freedomdeals.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.FindTabActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.TestApp;
import com.dalverix.freedomdeals.gcm.GcmRegistrar;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.shadows.Host;
import com.google.android.maps.MapView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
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
	@Rule
	public TestApp app = new TestApp();

	/** A new install's registration screen, filled in. */
	static Activity registration(String member, String email) {
		// With no saved member the launch ends on RegistrationActivity. The fields are typed but
		// not saved, which leaves the birthday and the save tap to each test.
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 10000));
		Activity registration = Host.top();
		type(registration, R.id.edit_mobile_password, member);
		type(registration, R.id.edit_first_name, "Pat");
		type(registration, R.id.edit_last_name, "Doe");
		type(registration, R.id.edit_email, email);
		type(registration, R.id.zip_code_edit, "10007");
		return registration;
	}

	@Test
	public void registrationOfAGoodMemberSavesHimAndOpensTheTabs() throws Exception {
		// The member number is typed with spaces round the dash; the saved member must still have
		// identifier 2002.
		Activity registration = registration("1001 - 2002", "pat.doe@example.com");
		registration.findViewById(R.id.birthday_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 5 is June and the saved birthday reads
		// 06/01/1985.
		picker.updateDate(1985, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		registration.findViewById(R.id.profile_save).performClick();

		// Success means the tab host is on top and logged in, with the Find tab as the screen
		// shown.
		assertTrue(Host.settleUntil(() -> Host.top() == AccessActivity.instance && AccessActivity.instance.loggedIn
				&& Host.screen() instanceof FindTabActivity, 20000));
		MemberProfile member = AccessActivity.instance.member;
		assertEquals("2002", member.memberIdentifier);
		assertEquals("77", member.organizationIdentifier); // only the server knows it
		assertEquals("06/01/1985", member.birthday);
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "savedata.plist").exists());
		// The push registration made after login reaches the server with its id (request 25).
		assertTrue(Host.settleUntil(() -> !GcmRegistrar.getRegistrationId().isEmpty() && app.server.recorded.stream()
				.anyMatch(r -> r.startsWith("25 1001-2002") && r.contains("pushId=" + GcmRegistrar.getRegistrationId())), 5000));
		// Registration closes the splash through the app's static instance 2 s after it ends;
		// that must happen in this test, not in the next one's app.
		Host.settle(2500);
	}

	@Test
	public void registrationWithAnInvalidEmailShowsItsErrorAndSendsNothing() throws Exception {
		// The doubled @ is the only invalid field; the others are as in the successful
		// registration.
		Activity registration = registration("1001-2002", "pat.doe@@example.com");
		registration.findViewById(R.id.profile_save).performClick();
		// The 1.5 s wait gives a sent request time to come back, so a null member afterwards shows
		// that no reply set one.
		Host.settle(1500);

		assertEquals(registration.getString(R.string.emailinvalid), title(Host.dialog()));
		assertNull(AccessActivity.instance.member);
		assertTrue(Host.top() instanceof RegistrationActivity);
	}

	@Test
	public void anOlderVersionGetsTheUpgradeDialogWhoseYesOpensTheStore() throws Exception {
		// The first Version record on the server now names 1.0.1 as latest and forces the upgrade,
		// which start-up must answer with the upgrade dialog.
		app.server.data.get("Version").get(0).put("latestVersion", "1.0.1");
		app.server.data.get("Version").get(0).put("isForcedToUpgrade", "true");
		TestApp.saveMember("1001-2002");
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.dialog() != null && title(Host.dialog()).equals("Upgrade is required"), 15000));
		AlertDialog upgrade = (AlertDialog) Host.dialog();

		// The negative button opens the store: every activity started since is drained, and the
		// store's market URI must be among them while the dialog stays up.
		upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		List<String> opened = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			opened.add(String.valueOf(i.getData()));
		}
		assertTrue(opened.toString(), opened.contains("market://details?id=com.dalverix.freedomdeals"));
		assertTrue(upgrade.isShowing());

		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Close" leaves the app
		Host.settle(1000);
		// Once Close has run, no activity is left on top.
		assertNull(Host.top());
	}

	@Test
	public void theSameVersionWrittenInThreePartsNeedsNoUpgrade() throws Exception {
		// latestVersion 1.0.0 must count as no newer than the installed app, so startWithMember
		// reaches the Find tab with no dialog in front.
		app.server.data.get("Version").get(0).put("latestVersion", "1.0.0");
		TestApp.startWithMember(40.7128, -74.0060);
		assertTrue(Host.screen() instanceof FindTabActivity);
	}

	@Test
	public void tappingAPinShowsTheMerchantWhoseDetailsAreReturnedToTheFindTab() throws Exception {
		TestApp.startWithMember(40.7128, -74.0060);
		TestApp.openCategory("39"); // Dining
		// The map button of the merchant list opens AccessMapActivity above the tabs.
		FindTabActivity.instance.findViewById(R.id.offers_map).performClick();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof AccessMapActivity, 5000));
		AccessMapActivity map = (AccessMapActivity) Host.top();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The map is centred on the nearest merchant; its pin (20x32) stands above that point, the
		// position dot (16x16) a little to the left.
		float x = mapView.getWidth() / 2f + 6, y = mapView.getHeight() / 2f - 20;
		// A down and an up 10 ms apart at the point 6 px right of and 20 px above the map's centre
		// make a tap on the pin.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

		View popup = map.findViewById(R.id.map_popup_show_merchant);
		assertTrue(popup.isShown());
		String name = ((TextView) map.findViewById(R.id.merchant_name)).getText().toString();
		// merchants.get(0) is the merchant the map centres on, so the popup must name it.
		assertEquals(AccessActivity.instance.merchants.get(0).locationName, name);
		popup.performClick();
		// Tapping the popup finishes the map with RESULT_REFRESH and gives the merchant's location
		// identifier, as a string, in the merchantid extra.
		assertEquals(AccessMapActivity.RESULT_REFRESH, shadowOf(map).getResultCode());
		assertEquals("" + AccessActivity.instance.merchants.get(0).locationIdentifier,
				shadowOf(map).getResultIntent().getStringExtra("merchantid"));
		assertTrue(map.isFinishing());
		// The Find tab that opened the map shows that merchant.
		assertTrue(Host.settleUntil(() -> FindTabActivity.instance.findViewById(R.id.favorite_button) != null
				&& name.equals(FindTabActivity.instance.merchant.locationName), 5000));
	}

	@Test
	@Config(shadows = ScreensTest.ShadowPlaces.class)
	public void aTypedPlaceIsLookedUpReturnedAndOfferedAgainAsRecent() throws Exception {
		SearchActivity search = openSearch();
		// ShadowPlaces resolves Chicago to 41.8781, -87.6298, which the search returns together
		// with a radius of 25.
		type(search, R.id.current_location_edit, "Chicago");
		search.findViewById(R.id.get_deals_button).performClick();

		Intent result = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("Chicago", result.getStringExtra("Access.SearchActivity.CURRENT_LOC_STRING"));
		assertEquals(41.8781, ((Location) result.getParcelableExtra("Access.SearchActivity.CURRENT_LOCATION")).getLatitude(), 1e-4);
		assertEquals(25, result.getIntExtra("Access.SearchActivity.SEARCH_RADIUS", 0));
		File recent = new File(search.getFilesDir(), "access_recent_locations.dat");
		// The recent-places file may be written after the result is set, hence the wait; the saved
		// name is followed by ~~.
		assertTrue(Host.settleUntil(() -> recent.exists() && new String(readAll(recent)).contains("Chicago~~"), 5000));

		// Waits for the search to close without asserting it; the Find tab's GPS location and
		// options label must then carry Chicago.
		Host.settleUntil(() -> !(Host.top() instanceof SearchActivity), 3000);
		// The Find tab that opened the search takes the place for its next queries.
		assertEquals(41.8781, AccessActivity.instance.gpsLocation.getLatitude(), 1e-4);
		assertTrue(((TextView) FindTabActivity.instance.findViewById(R.id.list_options)).getText().toString().contains("Chicago"));
		FindTabActivity.instance.findViewById(R.id.list_options).performClick();
		// A second search screen, not the first, must come up and load its recent places before
		// that list is opened.
		assertTrue(Host.settleUntil(() -> Host.top() instanceof SearchActivity && Host.top() != search
				&& ((SearchActivity) Host.top()).recentLocations != null, 5000));
		SearchActivity again = (SearchActivity) Host.top();
		again.findViewById(R.id.recent_locations_button).performClick();
		Host.settle(200);
		// The recent places show in the latest dialog; row 0 is the newest, Chicago.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recent_location_list);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Chicago", ((TextView) newest.findViewById(R.id.location_text)).getText().toString());
		list.performItemClick(newest, 0, list.getAdapter().getItemId(0));
		// Choosing the row sets the screen's current location to Chicago's longitude and dismisses
		// the dialog.
		assertEquals(-87.6298, again.currentLocation.getLongitude(), 1e-4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(shadows = ScreensTest.ShadowPlaces.class)
	public void theOfferTypeChosenForASearchNarrowsTheCategories() throws Exception {
		SearchActivity search = openSearch();
		((android.widget.Spinner) search.findViewById(R.id.search_offertype_spinner)).setSelection(2);
		Host.settle(200);
		// New York resolves through ShadowPlaces to the member's starting position, so the offer
		// type chosen above is the only thing that narrows the list.
		type(search, R.id.current_location_edit, "New York");
		search.findViewById(R.id.get_deals_button).performClick();
		// Rewards only: the one category whose merchant offers a reward.
		assertTrue(Host.settleUntil(() -> TestApp.count(FindTabActivity.instance, R.id.list_categories) == 1, 8000));
	}

	/** The Find tab's search screen, once its recent locations are read (a place typed before that is not kept). */
	static SearchActivity openSearch() throws Exception {
		// Starts a returning member in New York; the Find tab's list options label opens the
		// search.
		TestApp.startWithMember(40.7128, -74.0060);
		FindTabActivity.instance.findViewById(R.id.list_options).performClick();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof SearchActivity && ((SearchActivity) Host.top()).recentLocations != null, 5000));
		return (SearchActivity) Host.top();
	}

	/**
	 * Returns no bytes when the file is missing or cannot be read, so the polling above keeps
	 * waiting instead of failing.
	 */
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
		/**
		 * NAMES and POINTS are parallel: index i of each describes the same place.
		 */
		static final String[] NAMES = { "New York", "Chicago" };
		static final double[][] POINTS = { { 40.7128, -74.0060 }, { 41.8781, -87.6298 } };

		/**
		 * Builds a US-locale Address for place i with its locality and coordinates.
		 */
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
			// Always returns one place, the nearer by straight-line distance in degrees. For 41.0,
			// -80.0 that is about 6.0 to New York against 7.7 to Chicago, so New York; on a tie
			// the earlier place, New York, stays, since only a strictly smaller distance replaces
			// it.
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
