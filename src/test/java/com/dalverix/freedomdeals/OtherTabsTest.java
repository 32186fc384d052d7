package com.dalverix.freedomdeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.dalverix.stubserver.DealsServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Favorites, Messages, Saved and Profile tabs from the app's start, against the server
 * stand-in, with member 1001-2002 saved on the phone and a fix in lower Manhattan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherTabsTest {
	DealsServer server;

	@Before
	public void startApp() throws Exception {
		server = startServer();
		// Static, so an earlier test's offline state would otherwise carry over.
		AccessActivity.suspended = false;
		StartApp.saveMember("1001-2002");
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof AccessActivity && AccessActivity.instance.initialized, 30000));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.0060);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		Host.settleUntil(() -> AccessActivity.instance.gpsLocation != null, 5000);
		Host.settle(500);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void favoritesAreListedSortedOpenedAndRemoved() {
		request(17, 1002, "locId");
		request(17, 1000, "locId");
		FavoritesTabActivity tab = (FavoritesTabActivity) tab(1);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.favorite_list) == 2, 10000));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.favorites_sort).getVisibility());
		// Nearest first: Luigi's is a block away, Harbor Grill half a mile.
		assertEquals(1000, favorite(tab, 0));

		((Spinner) tab.findViewById(R.id.favorites_sort)).setSelection(1);
		Host.settle(300);
		assertEquals(1002, favorite(tab, 0));

		((ListView) tab.findViewById(R.id.favorite_list)).performItemClick(null, 1, 1);
		assertTrue(Host.settleUntil(() -> tab.currentScreen == 3 && tab.offers != null && offerCount(tab) == 2, 10000));
		assertEquals(1000, tab.merchant.locationIdentifier);

		tab.findViewById(R.id.favorite_button).performClick();
		Host.settle(1000);
		back(tab);
		assertEquals(1, count(tab, R.id.favorite_list));
		assertEquals(1, ((ArrayList) request(19, 40.7128f, "latitude", -74.006f, "longitude").fetch("data")).size());
	}

	@Test
	public void favoritesFallBackToTheSavedCopyAndOfflineRequestsWaitInTheQueue() throws Exception {
		request(17, 1002, "locId");
		FavoritesTabActivity favorites = (FavoritesTabActivity) tab(1);
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.favorites.size() == 1, 10000));
		AccessActivity.instance.saveState();

		server.stop();
		AccessActivity.instance.favorites = new ArrayList<FavoriteMerchant>();
		AccessActivity.instance.favoritesNeedRefresh = true;
		tab(0);
		tab(1);
		assertTrue(Host.settleUntil(() -> AccessActivity.isSuspended(), 10000));
		assertEquals(1, count(favorites, R.id.favorite_list));
		assertEquals(1002, favorite(favorites, 0));

		server = startServer();
		MessagesTabActivity messages = (MessagesTabActivity) tab(2);
		assertTrue(Host.settleUntil(() -> count(messages, R.id.message_list) == 2, 10000));
		deleteMessage(messages, 0);
		Host.settle(1000);
		assertEquals(2, serverMessages());

		AccessActivity.instance.setSuspended(false);
		assertTrue(Host.settleUntil(() -> serverMessages() == 1, 10000));
	}

	@Test
	public void messagesShowUnreadCountOpenKeepReadFlagsAndDelete() {
		MessagesTabActivity tab = (MessagesTabActivity) tab(2);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 2, 10000));
		assertEquals("2", badge());

		((ListView) tab.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
		Host.settle(300);
		AlertDialog shown = (AlertDialog) Host.dialog();
		assertNotNull(shown);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(300);
		assertEquals("tel:212-555-0100", shadowOf((Activity) AccessActivity.instance).getNextStartedActivity().getData().toString());
		assertEquals("1", badge());

		// A later run knows only what was kept in the cache.
		AccessActivity.instance.readMessageIds = new ArrayList();
		tab.setTab(7, false);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 2, 10000));
		assertEquals("1", badge());

		deleteMessage(tab, 1);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 1, 10000));
		assertEquals(1, serverMessages());
	}

	@Test
	public void savedRedemptionsByPeriodEditedAndDeleted() {
		request(7, 5000, "offerId", "", "amountSaved");
		request(7, 5003, "offerId", "10", "amountSaved");
		SavedTabActivity tab = (SavedTabActivity) tab(3);
		assertTrue(Host.settleUntil(() -> rows(tab) != null && rows(tab).getCount() == 2, 10000));
		assertEquals("$10.00", text(tab, R.id.saved_amount));

		// The newest redemption was made a year ago this month: it is not this month's.
		int shown = ageFirst();
		tab.findViewById(R.id.saved_monthtab).performClick();
		assertEquals(1, rows(tab).getCount());
		assertEquals(shown, ((OfferDetails) rows(tab).getItem(0)).quantity);

		// An amount that is no number is refused with a message; a number is saved.
		rowView(tab, 0).findViewById(R.id.saved_button).performClick();
		Host.settle(300);
		tab.dialogEditText.setText("");
		tab.dialog.findViewById(R.id.regOkButton).performClick();
		Host.settle(300);
		assertTrue(tab.dialog.isShowing());
		assertTrue(Host.dialog() != tab.dialog);
		Host.dialog().dismiss();
		tab.dialogEditText.setText("12.50");
		tab.dialog.findViewById(R.id.regOkButton).performClick();
		assertTrue(Host.settleUntil(() -> "$22.50".equals(text(tab, R.id.saved_amount)), 10000));

		// Deleting the one row shown for this month deletes that redemption, not the newest.
		shown = ageFirst();
		tab.findViewById(R.id.saved_totaltab).performClick();
		tab.findViewById(R.id.saved_monthtab).performClick();
		tab.findViewById(R.id.saved_edit).performClick();
		rowView(tab, 0).findViewById(R.id.edit_delete).performClick();
		Host.settle(300);
		button(Host.dialog(), "Yes").performClick();
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.pendingMerchants.size() == 1, 10000));
		assertTrue(((OfferDetails) AccessActivity.instance.pendingMerchants.get(0)).quantity != shown);
		assertEquals(1, ((ArrayList) request(12).fetch("data")).size());
	}

	/** Dates the newest saved redemption a year back; returns the id of the other, still this month's. */
	static int ageFirst() {
		OfferDetails newest = (OfferDetails) AccessActivity.instance.pendingMerchants.get(0);
		newest.subtitle = (Integer.parseInt(newest.subtitle.substring(0, 4)) - 1) + newest.subtitle.substring(4);
		return ((OfferDetails) AccessActivity.instance.pendingMerchants.get(1)).quantity;
	}

	static View rowView(Activity tab, int row) {
		return rows(tab).getView(row, null, (ListView) tab.findViewById(R.id.saved_list));
	}

	@Test
	public void savedRowOpensItsMerchant() {
		request(7, 5003, "offerId", "10", "amountSaved");
		SavedTabActivity tab = (SavedTabActivity) tab(3);
		assertTrue(Host.settleUntil(() -> rows(tab) != null && rows(tab).getCount() == 1, 10000));
		rows(tab).getView(0, null, (ListView) tab.findViewById(R.id.saved_list)).performClick();
		assertTrue(Host.settleUntil(() -> tab.currentScreen == 3 && tab.offers != null, 10000));
		assertEquals(1002, tab.merchant.locationIdentifier);
		assertEquals(1, offerCount(tab));
	}

	@Test
	public void profileIsShownCheckedSavedAndLogsOut() {
		ProfileTabActivity tab = (ProfileTabActivity) tab(4);
		assertTrue(Host.settleUntil(() -> tab.findViewById(R.id.edit_first_name) != null, 5000));
		EditText first = (EditText) tab.findViewById(R.id.edit_first_name);
		assertEquals("Pat", first.getText().toString());
		assertEquals("1001-2002", ((EditText) tab.findViewById(R.id.edit_mobile_password)).getText().toString());

		// A required field left empty is refused before anything is sent.
		first.setText("");
		tab.findViewById(R.id.profile_save).performClick();
		Host.settle(300);
		assertNotNull(Host.dialog());
		Host.dialog().dismiss();
		assertEquals("Pat", AccessActivity.instance.member.firstName);

		first.setText("Patricia");
		tab.findViewById(R.id.profile_save).performClick();
		assertTrue(Host.settleUntil(() -> "Patricia".equals(AccessActivity.instance.member.firstName), 10000));
		Host.settle(500);
		assertEquals(0, AccessActivity.instance.getTabHost().getCurrentTab());

		ProfileTabActivity profile = (ProfileTabActivity) tab(4);
		((android.widget.ToggleButton) profile.findViewById(R.id.notification_toggle)).performClick();
		assertFalse(AccessActivity.instance.notificationsEnabled);

		shadowOf(profile).clickMenuItem(8194);
		assertTrue(Host.settleUntil(() -> Host.top() instanceof com.dalverix.freedomdeals.activities.RegistrationActivity, 5000));
		assertEquals(null, AccessActivity.instance.member);
	}

	// ---- helpers ----

	/** The stand-in on its port; other test runs on this machine may hold the port a while. */
	static DealsServer startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				return DealsServer.start();
			} catch (java.net.BindException busy) {
				if (i == 120) {
					throw busy;
				}
				Thread.sleep(1000);
			}
		}
	}

	static Activity tab(int index) {
		AccessActivity.instance.getTabHost().setCurrentTab(index);
		Host.settle(500);
		return AccessActivity.instance.getLocalActivityManager().getCurrentActivity();
	}

	static void back(Activity tab) {
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle(300);
	}

	static int favorite(Activity tab, int row) {
		ListView list = (ListView) tab.findViewById(R.id.favorite_list);
		return ((FavoriteMerchant) list.getAdapter().getItem(row)).merchant.locationIdentifier;
	}

	static int offerCount(Activity tab) {
		ListAdapter offers = ((ListView) tab.findViewById(R.id.merchant_offers)).getAdapter();
		return offers == null ? -1 : offers.getCount();
	}

	static ListAdapter rows(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.saved_list);
		return list == null ? null : list.getAdapter();
	}

	static int count(Activity tab, int list) {
		ListAdapter rows = ((ListView) tab.findViewById(list)).getAdapter();
		return rows == null ? -1 : rows.getCount();
	}

	static String text(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	static String badge() {
		View tabView = AccessActivity.instance.getTabHost().getTabWidget().getChildTabViewAt(2);
		TextView badge = (TextView) tabView.findViewById(R.id.badge_textview);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	static void deleteMessage(MessagesTabActivity tab, int row) {
		ListView list = (ListView) tab.findViewById(R.id.message_list);
		tab.findViewById(R.id.messages_edit).performClick();
		list.getAdapter().getView(row, null, list).findViewById(R.id.edit_delete).performClick();
		Host.settle(300);
		button(Host.dialog(), "Yes").performClick();
	}

	static android.widget.Button button(Dialog dialog, String label) {
		AlertDialog alert = (AlertDialog) dialog;
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			if (alert.getButton(which) != null && label.contentEquals(alert.getButton(which).getText())) {
				return alert.getButton(which);
			}
		}
		throw new AssertionError("no button " + label);
	}

	int serverMessages() {
		DataBag reply = request(8, "com.dalverix.freedomdeals", "package");
		return reply == null ? -1 : ((ArrayList) reply.fetch("data")).size();
	}

	/** A request as the app sends it, for the member; the reply's bag, or null. */
	static DataBag request(int type, Object... valuesAndKeys) {
		DataBag params = new DataBag();
		for (int i = 0; i < valuesAndKeys.length; i += 2) {
			params.put(valuesAndKeys[i], (String) valuesAndKeys[i + 1]);
		}
		DataBag[] reply = new DataBag[1];
		boolean[] done = new boolean[1];
		NetworkRequest.create((requestType, bag, status, request, error) -> {
			reply[0] = bag;
			done[0] = true;
		}).send(type, params);
		Host.settleUntil(() -> done[0], 10000);
		return reply[0];
	}
}
