/*
 * Robolectric tests that drive the Find tab through its screens against the data held by
 * app.server. Each test starts the app with a saved member and a location fix, usually opens
 * category "39", and then checks lists, redemption, search, paging or the merchant buttons. The
 * asserts below identify screens through find.currentScreen: 1 categories, 2 merchant list, 3
 * merchant with its offers, 4 coupon, 5 savings entry, 10 one brand's locations. Server-side
 * effects are read back through TestApp.list, whose first argument is a request type number; here
 * 12 returns saved redemptions and 19 favorites.
 */
package com.dalverix.freedomdeals;

import static com.dalverix.freedomdeals.TestApp.back;
import static com.dalverix.freedomdeals.TestApp.button;
import static com.dalverix.freedomdeals.TestApp.count;
import static com.dalverix.freedomdeals.TestApp.list;
import static com.dalverix.freedomdeals.TestApp.offerCount;
import static com.dalverix.freedomdeals.TestApp.openCategory;
import static com.dalverix.freedomdeals.TestApp.redeem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.shadows.Host;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Find tab from the app's start against the server stand-in, with member 1001-2002 saved on
 * the phone and a fix in lower Manhattan (Luigi's Pizza Downtown a block away, Harbor Grill half a
 * mile, two more Luigi's further uptown).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTabTest {
	@Rule
	public TestApp app = new TestApp();
	/**
	 * Set by start; this is the Find tab activity that every test drives.
	 */
	FindTabActivity find;

	/** Starts the app with a fix at the given place. */
	void start(double latitude, double longitude) throws Exception {
		TestApp.startWithMember(latitude, longitude);
		// The activity registers itself in the static instance, so it is read only after
		// startWithMember has finished launching.
		find = FindTabActivity.instance;
	}

	@Test
	public void categoryMerchantOfferRedeemAndTrackSavings() throws Exception {
		start(40.7128, -74.0060);
		// Waiting for exactly three categories also waits for the server's reply to be shown.
		assertTrue(Host.settleUntil(() -> count(find, R.id.list_categories) == 3, 10000));

		openCategory("39");
		// One row per brand, nearest first: Luigi's three locations show as one.
		ListView list = (ListView) find.findViewById(R.id.list_offers);
		assertEquals(2, list.getAdapter().getCount());
		// merchants holds every location received, not the rows shown, so 4 here against the
		// adapter's 2 proves the grouping.
		assertEquals(4, AccessActivity.instance.merchants.size());
		// Location 1000 is its brand's nearest and stands for the brand; 1002 belongs to the
		// single-location brand.
		assertEquals(1000, merchantAt(list, 0).locationIdentifier);
		assertEquals(1002, merchantAt(list, 1).locationIdentifier);
		// Luigi's row lists its brand's locations by distance; Harbor Grill, a single one, has no button.
		assertEquals(View.INVISIBLE, moreLocations(list, 1).getVisibility());
		assertEquals(View.VISIBLE, moreLocations(list, 0).getVisibility());
		// The button opens screen 10, which lists only that brand's three locations.
		moreLocations(list, 0).performClick();
		assertTrue(Host.settleUntil(() -> find.currentScreen == 10 && count(find, R.id.list_offers) == 3, 10000));
		ListView brand = (ListView) find.findViewById(R.id.list_offers);
		assertEquals(1000, merchantAt(brand, 0).locationIdentifier);
		assertEquals(1001, merchantAt(brand, 1).locationIdentifier);
		assertEquals(1007, merchantAt(brand, 2).locationIdentifier);
		// Back must restore screen 2 with the grouped rows and the button still visible on the
		// first row.
		back(find);
		assertTrue(Host.settleUntil(() -> find.currentScreen == 2 && count(find, R.id.list_offers) == 2, 10000));
		assertEquals(View.VISIBLE, moreLocations((ListView) find.findViewById(R.id.list_offers), 0).getVisibility());

		// Row 0 is the brand of location 1000.
		openMerchant(0);
		assertEquals(2, offerCount(find));
		redeem(find, 0, R.id.offer_redeem_instore);
		// Screen 4 is the coupon; redemptionId "1" is the first redemption made in this run, and
		// the second redemption below gets "2".
		assertTrue(Host.settleUntil(() -> find.currentScreen == 4 && "1".equals(AccessActivity.instance.redemptionId), 10000));
		assertEquals(5000, find.offer.offerId);
		// The location's display text must include the offer's code.
		assertTrue(find.offer.location.display.contains("LUIGI20"));
		assertEquals(View.VISIBLE, find.findViewById(R.id.coupon_info_webview).getVisibility());
		// The coupon's menu shows the offer's terms of use.
		shadowOf(find).clickMenuItem(8197);
		Host.settle(300);
		// The shown terms must equal the first Offer row's disclaimer in the server data, so the
		// text is not written into the test.
		assertTrue(Host.visibleTexts().contains(app.server.data.get("Offer").get(0).get("disclaimer")));
		Host.dialog().dismiss();

		find.findViewById(R.id.coupon_track).performClick();
		// coupon_track moves to screen 5 at once; done returns to 4 at once, and the amount
		// reaches the server later, hence the wait below.
		assertEquals(5, find.currentScreen);
		((EditText) find.findViewById(R.id.track_amount)).setText("6.50");
		find.findViewById(R.id.track_done_button).performClick();
		assertEquals(4, find.currentScreen);
		// The typed "6.50" is compared as 6.5f; savedAmount gives -1 unless exactly one saved
		// redemption exists, so the wait cannot pass early.
		assertTrue(Host.settleUntil(() -> savedAmount() == 6.5f, 10000));

		// Harbor Grill's offer redeemed online opens its page.
		back(find);
		back(find);
		openMerchant(1);
		redeem(find, 0, R.id.offer_redeem_online);
		assertTrue(Host.settleUntil(() -> find.currentScreen == 4 && "2".equals(AccessActivity.instance.redemptionId), 10000));
		// The coupon web view's last loaded URL must be the redeemOnline value of Offer row 4 in
		// the server data.
		assertEquals(app.server.data.get("Offer").get(4).get("redeemOnline"),
				shadowOf((android.webkit.WebView) find.findViewById(R.id.coupon_info_webview)).getLastLoadedUrl());
	}

	@Test
	public void keywordSearchListsEveryMatchingLocation() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		// A search key press (ACTION_DOWN) opens the keyword dialog; settle gives the dialog time
		// to show.
		find.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Host.settle(300);
		((EditText) Host.dialog().findViewById(R.id.search_edit)).setText("pizza");
		Host.dialog().findViewById(R.id.ok_button).performClick();
		// Three rows for three locations of one brand, where the category list showed that brand
		// as a single row.
		assertTrue(Host.settleUntil(() -> count(find, R.id.list_offers) == 3, 10000));
		// A search lists every location, not one per brand, by distance.
		ListView list = (ListView) find.findViewById(R.id.list_offers);
		assertEquals(1000, merchantAt(list, 0).locationIdentifier);
		assertEquals(1001, merchantAt(list, 1).locationIdentifier);
		assertEquals(1007, merchantAt(list, 2).locationIdentifier);
	}

	@Test
	public void emptyResultOffersTheExpandedSearchOnce() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		// Metro Cinema sells tickets, but it is no restaurant.
		search("tickets");
		// The no-results text exists only after an empty result, and it must quote the searched
		// term.
		assertTrue(Host.settleUntil(() -> find.findViewById(R.id.no_results_text) != null, 10000));
		assertTrue(TestApp.text(find, R.id.no_results_text).contains("tickets"));
		// The first expand is offered and used.
		find.findViewById(R.id.expand_search_button).performClick();
		// The expanded search leaves the category out.
		assertTrue(Host.settleUntil(() -> count(find, R.id.list_offers) == 1, 10000));
		// Location 1004 is the one match once the category no longer restricts the search.
		assertEquals(1004, merchantAt((ListView) find.findViewById(R.id.list_offers), 0).locationIdentifier);

		// The search helper switches to the search screen only when the field is not already
		// shown.
		search("sushi");
		assertTrue(Host.settleUntil(() -> find.findViewById(R.id.no_results_text) != null, 10000));
		find.findViewById(R.id.expand_search_button).performClick();
		// The second expand also finds nothing; the button is then GONE, so an expanded search is
		// not offered again, and the text names the new term.
		assertTrue(Host.settleUntil(() -> find.findViewById(R.id.expand_search_button) != null
				&& find.findViewById(R.id.expand_search_button).getVisibility() == View.GONE, 10000));
		assertTrue(TestApp.text(find, R.id.no_results_text).contains("sushi"));
	}

	@Test
	public void noCategoriesNearbyShowsTheNoResultsDialog() throws Exception {
		// A fix at 0, 0 has no categories near it in the server data.
		start(0, 0);
		assertTrue(Host.settleUntil(() -> Host.dialog() != null, 10000));
		assertTrue(Host.visibleTexts().contains(find.getString(R.string.no_results_found)));
		// The category list stays empty behind the dialog.
		assertEquals(0, ((ListView) find.findViewById(R.id.list_categories)).getAdapter().getCount());
	}

	@Test
	public void moreFooterPagesWhileTheServerHasMore() throws Exception {
		// 22 more restaurants, each its own brand, a little further north one by one.
		for (int i = 0; i < 22; i++) {
			Map<String, String> m = new LinkedHashMap<>(app.server.data.get("Merchant").get(3));
			m.put("brandIdentifier", "" + (200 + i));
			m.put("locationIdentifier", "" + (3000 + i));
			m.put("latitude", "" + (40.72 + i * 0.01));
			app.server.data.get("Merchant").add(m);
		}
		start(40.7128, -74.0060);
		openCategory("39");
		ListView list = (ListView) find.findViewById(R.id.list_offers);
		// 4 + 22 = 26 locations in all; the first page holds 20, and the one footer is the more
		// button.
		assertEquals(20, AccessActivity.instance.merchants.size());
		assertEquals(1, list.getFooterViewsCount());

		// Clicks the footer by its position, the last one in the adapter, passing find.moreButton
		// as the view.
		list.performItemClick(find.moreButton, list.getAdapter().getCount() - 1, 0);
		// A size of 26 means every location is now loaded.
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.merchants.size() == 26, 10000));
		ListView all = (ListView) find.findViewById(R.id.list_offers);
		// The footer is removed once nothing is left to load.
		assertEquals(0, all.getFooterViewsCount());
		// Luigi's three locations are one row.
		assertEquals(24, all.getAdapter().getCount());
		// merchants stays sorted by distance across both pages; distances are strings and are
		// parsed as floats to compare.
		for (int i = 1; i < AccessActivity.instance.merchants.size(); i++) {
			assertTrue(Float.parseFloat(AccessActivity.instance.merchants.get(i - 1).distance)
					<= Float.parseFloat(AccessActivity.instance.merchants.get(i).distance));
		}
	}

	@Test
	public void merchantInfoPhotosAndOtherLocations() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		openMerchant(0);
		// The test waits until the more tab becomes visible before it uses the tabs.
		assertTrue(Host.settleUntil(() -> find.findViewById(R.id.merchant_moretab).getVisibility() == View.VISIBLE, 10000));
		find.findViewById(R.id.merchant_moreinfotab).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.merchant_info).getVisibility());
		assertEquals("Wood-fired pizza since 1962.", TestApp.text(find, R.id.merchant_infotext));
		find.findViewById(R.id.merchant_phototab).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.merchant_photos).getVisibility());

		find.findViewById(R.id.merchant_moretab).performClick();
		ListView more = (ListView) find.findViewById(R.id.merchant_more);
		// The brand's other two locations, the one shown left out.
		assertEquals(2, more.getAdapter().getCount());
		// Choosing the first other location loads it in place: screen 3, location 1001 and its
		// single offer.
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		assertTrue(Host.settleUntil(() -> find.currentScreen == 3 && find.merchant.locationIdentifier == 1001 && offerCount(find) == 1, 10000));
	}

	@Test
	public void merchantButtonsFavouriteCallWebsiteAndMap() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		openMerchant(1);
		// Row 1 of the grouped list is location 1002.
		assertEquals(1002, find.merchant.locationIdentifier);

		// Removing one runs in OtherTabsTest through the same button.
		find.findViewById(R.id.favorite_button).performClick();
		// list(19) with the same fix as at the start returns the member's favorites; one entry
		// shows that the add reached the server.
		assertTrue(Host.settleUntil(() -> list(19, "latitude", 40.7128f, "longitude", -74.006f).size() == 1, 10000));
		assertEquals(1, AccessActivity.instance.favorites.size());

		find.findViewById(R.id.merchant_number).performClick();
		// The phone number is dialed with ACTION_CALL as a tel: Uri of the number as written.
		Intent call = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:212-555-0102", call.getData().toString());
		find.findViewById(R.id.merchant_website).performClick();
		// The website button opens Merchant row 3's locationUrl.
		assertEquals(app.server.data.get("Merchant").get(3).get("locationUrl"), shadowOf(find).getNextStartedActivity().getData().toString());
		find.findViewById(R.id.merchant_address).performClick();
		// The address button starts the map activity for a result and passes the location id as a
		// string extra.
		Intent map = shadowOf(find).peekNextStartedActivityForResult().intent;
		assertEquals("com.dalverix.freedomdeals.activities.AccessMapActivity", map.getComponent().getClassName());
		assertEquals("1002", map.getStringExtra("singlemerchantid"));
	}

	@Test
	public void oneTimeOfferAsksFirstAndIsUsedUpAfterRedeeming() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		openMerchant(0);
		// Free garlic knots may be redeemed once.
		assertEquals(1, ((Coupon) find.offers.get(1)).redemptions);
		redeem(find, 1, R.id.offer_redeem_phone);
		Host.settle(300);
		assertNotNull(Host.dialog());
		button(Host.dialog(), "NO").performClick();
		Host.settle(1000);
		assertEquals(3, find.currentScreen);
		// Answering NO keeps screen 3 and sends nothing, so list(12) stays empty.
		assertEquals(0, list(12).size());

		redeem(find, 1, R.id.offer_redeem_phone);
		Host.settle(300);
		button(Host.dialog(), "YES").performClick();
		assertTrue(Host.settleUntil(() -> find.currentScreen == 4 && "1".equals(AccessActivity.instance.redemptionId), 10000));
		// The one saved redemption is the one-time offer, 5001.
		assertEquals(5001, ((OfferDetails) list(12).get(0)).offerId);

		back(find);
		// Going back reloads the merchant's offers, which now show the one-time offer as used up.
		assertTrue(Host.settleUntil(() -> find.currentScreen == 3 && find.offers != null && offerCount(find) == 2, 10000));
		assertEquals(-1, ((Coupon) find.offers.get(1)).redemptions);
	}

	@Test
	public void aMapLeftWithoutAChoiceDoesNotCaptureTheNextList() throws Exception {
		start(40.7128, -74.0060);
		openCategory("39");
		find.findViewById(R.id.offers_map).performClick();
		assertNotNull(shadowOf(find).getNextStartedActivityForResult());
		// Cancels the map with request code 2 and no data; the next category opened must not start
		// another activity for a result, so the cancelled map left no pending state behind.
		find.onActivityResult(2, android.app.Activity.RESULT_CANCELED, null);
		back(find);
		assertEquals(1, find.currentScreen);
		openCategory("2");
		assertNull(shadowOf(find).getNextStartedActivityForResult());
	}

	// ---- helpers ----

	void openMerchant(int row) {
		ListView list = (ListView) find.findViewById(R.id.list_offers);
		// Passes a freshly built row view, the position, and the row as its id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Returns only once screen 3 shows at least one offer.
		assertTrue(Host.settleUntil(() -> find.currentScreen == 3 && find.offers != null && offerCount(find) > 0, 10000));
	}

	void search(String term) {
		EditText edit = (EditText) find.findViewById(R.id.searchedit);
		if (edit == null) {
			// setTab(2, false) brings up the search screen when its field is not on screen.
			find.setTab(2, false);
			edit = (EditText) find.findViewById(R.id.searchedit);
		}
		edit.setText(term);
		// Runs the search through the IME search action, as the keyboard's search button would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static View moreLocations(ListView list, int row) {
		// Builds a new view for the row, so the button reflects that row's data and not a reused
		// view.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.moreLocButton);
	}

	static MerchantLocation merchantAt(ListView list, int row) {
		return (MerchantLocation) list.getAdapter().getItem(row);
	}

	float savedAmount() {
		List<?> saved = list(12);
		// Returns -1 when there are zero or several saved redemptions.
		return saved.size() == 1 ? ((OfferDetails) saved.get(0)).savedAmount : -1;
	}
}
