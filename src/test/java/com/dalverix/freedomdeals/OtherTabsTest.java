/*
 * Robolectric tests of the Favorites (tab 1), Messages (tab 2), Saved (tab 3) and Profile (tab 4)
 * tabs, each run after startApp launches the app with a saved member and a fix. Tests set up
 * server state directly with TestApp.send(type, key, value, ...): 17 adds a favorite and 7 a
 * redemption. They read that state back with list(type, ...): 19 for favorites, 12 for
 * redemptions, 8 for messages. The offline test stops app.server and later starts a new
 * DealsServer to check the app's suspended mode and its queue of waiting requests.
 */
package com.dalverix.freedomdeals;

import static com.dalverix.freedomdeals.TestApp.back;
import static com.dalverix.freedomdeals.TestApp.button;
import static com.dalverix.freedomdeals.TestApp.count;
import static com.dalverix.freedomdeals.TestApp.list;
import static com.dalverix.freedomdeals.TestApp.offerCount;
import static com.dalverix.freedomdeals.TestApp.openCategory;
import static com.dalverix.freedomdeals.TestApp.redeem;
import static com.dalverix.freedomdeals.TestApp.tab;
import static com.dalverix.freedomdeals.TestApp.text;
import static com.dalverix.freedomdeals.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.stubserver.DealsServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Favorites, Messages, Saved and Profile tabs from the app's start, against the server
 * stand-in, with member 1001-2002 saved on the phone and a fix in lower Manhattan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherTabsTest {
	@Rule
	public TestApp app = new TestApp();

	@Before
	public void startApp() throws Exception {
		TestApp.startWithMember(40.7128, -74.0060);
	}

	@Test
	public void favoritesAreListedSortedOpenedAndRemoved() {
		// 1002 is added first, so a nearest-first order cannot simply follow insertion order.
		TestApp.send(17, "locId", 1002);
		TestApp.send(17, "locId", 1000);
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

		// The same button that adds a favorite removes it here, since 1000 is already one.
		tab.findViewById(R.id.favorite_button).performClick();
		Host.settle(1000);
		back(tab);
		// One row is left on the phone, and one favorite is left on the server.
		assertEquals(1, count(tab, R.id.favorite_list));
		assertEquals(1, list(19, "latitude", 40.7128f, "longitude", -74.006f).size());
	}

	@Test
	public void favoritesFallBackToTheSavedCopyAndOfflineRequestsWaitInTheQueue() throws Exception {
		TestApp.send(17, "locId", 1002);
		FavoritesTabActivity favorites = (FavoritesTabActivity) tab(1);
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.favorites.size() == 1, 10000));
		// Saves the one favorite so that it can be read back when the server is down.
		AccessActivity.instance.saveState();
		// A first redemption gets the program's token; the second, offline, waits in the queue
		// with the saving tracked on it.
		((ListView) favorites.findViewById(R.id.favorite_list)).performItemClick(null, 0, 0);
		assertTrue(Host.settleUntil(() -> favorites.currentScreen == 3 && favorites.offers != null && offerCount(favorites) == 1, 10000));
		redeem(favorites, 0, R.id.offer_redeem_instorepayment);
		assertTrue(Host.settleUntil(() -> favorites.currentScreen == 4 && "1".equals(AccessActivity.instance.redemptionId), 10000));
		back(favorites);
		assertTrue(Host.settleUntil(() -> favorites.offers != null && offerCount(favorites) == 1, 10000));

		// Once the server is stopped, the next request fails, which puts the app into suspended
		// mode while still reaching the coupon screen.
		app.server.stop();
		redeem(favorites, 0, R.id.offer_redeem_instorepayment);
		assertTrue(Host.settleUntil(() -> AccessActivity.isSuspended() && favorites.currentScreen == 4, 10000));
		favorites.findViewById(R.id.coupon_track).performClick();
		// 7.25 is tracked while offline and must reach the server later.
		type(favorites, R.id.track_amount, "7.25");
		favorites.findViewById(R.id.track_done_button).performClick();
		back(favorites);
		back(favorites);
		// Emptying the favorites, flagging a refresh and switching tabs forces a reload; with the
		// server down, the list must come from the saved copy, still holding 1002.
		AccessActivity.instance.favorites = new ArrayList<FavoriteMerchant>();
		AccessActivity.instance.favoritesNeedRefresh = true;
		tab(0);
		tab(1);
		assertTrue(Host.settleUntil(() -> AccessActivity.isSuspended(), 10000));
		assertEquals(1, count(favorites, R.id.favorite_list));
		assertEquals(1002, favorite(favorites, 0));

		// A new server starts, but the app stays suspended until setSuspended(false), so the
		// message delete below only waits in the queue and the server still counts 2.
		app.server = DealsServer.start();
		MessagesTabActivity messages = (MessagesTabActivity) tab(2);
		assertTrue(Host.settleUntil(() -> count(messages, R.id.message_list) == 2, 10000));
		deleteMessage(messages, 0);
		Host.settle(1000);
		assertEquals(2, serverMessages());
		// Still offline, a merchant's current offers are listed.
		tab(0);
		openCategory("39");
		ListView merchants = (ListView) FindTabActivity.instance.findViewById(R.id.list_offers);
		merchants.performItemClick(merchants.getAdapter().getView(1, null, merchants), 1, 1);
		assertTrue(Host.settleUntil(() -> FindTabActivity.instance.currentScreen == 3 && FindTabActivity.instance.offers != null, 10000));
		// Merchant row 1 is 1002, with one current offer.
		assertEquals(1, offerCount(FindTabActivity.instance));

		// Leaving suspended mode sends the queued requests: the delete lands, leaving 1 message,
		// and the saving arrives with its offer and amount.
		AccessActivity.instance.setSuspended(false);
		assertTrue(Host.settleUntil(() -> serverMessages() == 1, 10000));
		List<?> saved = list(12);
		assertEquals(1, saved.size());
		assertEquals(5003, ((OfferDetails) saved.get(0)).offerId);
		assertEquals(7.25f, ((OfferDetails) saved.get(0)).savedAmount, 0);
	}

	@Test
	public void messagesShowUnreadCountOpenKeepReadFlagsAndDelete() {
		MessagesTabActivity tab = (MessagesTabActivity) tab(2);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 2, 10000));
		// The badge on tab 2 counts unread messages, and both start unread.
		assertEquals("2", badge());

		((ListView) tab.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
		Host.settle(300);
		AlertDialog shown = (AlertDialog) Host.dialog();
		assertNotNull(shown);
		// The positive button dials the message's number and marks the message read, so the badge
		// drops to 1.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(300);
		assertEquals("tel:212-555-0100", shadowOf((Activity) AccessActivity.instance).getNextStartedActivity().getData().toString());
		assertEquals("1", badge());

		// A later run knows only what was kept in the cache.
		AccessActivity.instance.readMessageIds = new ArrayList();
		// setTab(7, false) reloads the message list with readMessageIds emptied, so a badge of 1
		// must come from the cache.
		tab.setTab(7, false);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 2, 10000));
		assertEquals("1", badge());

		deleteMessage(tab, 1);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.message_list) == 1, 10000));
		// The delete reaches the server, which is left with 1 message.
		assertEquals(1, serverMessages());
	}

	@Test
	public void savedRedemptionsByPeriodEditedAndDeleted() {
		// Two redemptions: 5000 with no amount and 5003 saving 10, so the total reads $10.00.
		TestApp.send(7, "offerId", 5000, "amountSaved", "");
		TestApp.send(7, "offerId", 5003, "amountSaved", "10");
		SavedTabActivity tab = (SavedTabActivity) tab(3);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.saved_list) == 2, 10000));
		assertEquals("$10.00", text(tab, R.id.saved_amount));

		// The newest redemption was made a year ago this month: it is not this month's.
		int shown = ageFirst();
		tab.findViewById(R.id.saved_monthtab).performClick();
		// With the newest redemption aged, the month tab shows one row, the other redemption.
		assertEquals(1, count(tab, R.id.saved_list));
		assertEquals(shown, ((OfferDetails) ((ListView) tab.findViewById(R.id.saved_list)).getAdapter().getItem(0)).redemptionId);

		// An amount that is no number is refused with a message; a number is saved.
		rowView(tab, 0).findViewById(R.id.saved_button).performClick();
		Host.settle(300);
		tab.dialogEditText.setText("");
		tab.dialog.findViewById(R.id.regOkButton).performClick();
		Host.settle(300);
		// An empty amount brings up a second dialog while the edit dialog stays open.
		assertTrue(tab.dialog.isShowing());
		assertTrue(Host.dialog() != tab.dialog);
		Host.dialog().dismiss();
		tab.dialogEditText.setText("12.50");
		tab.dialog.findViewById(R.id.regOkButton).performClick();
		// 10 + 12.50 = 22.50.
		assertTrue(Host.settleUntil(() -> "$22.50".equals(text(tab, R.id.saved_amount)), 10000));

		// Deleting the one row shown for this month deletes that redemption, not the newest.
		shown = ageFirst();
		// Switching to total and back to month rebuilds the month's filtered rows.
		tab.findViewById(R.id.saved_totaltab).performClick();
		tab.findViewById(R.id.saved_monthtab).performClick();
		tab.findViewById(R.id.saved_edit).performClick();
		rowView(tab, 0).findViewById(R.id.edit_delete).performClick();
		Host.settle(300);
		button(Host.dialog(), "Yes").performClick();
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.redemptions.size() == 1, 10000));
		// The redemption that remains must not carry the deleted row's id.
		assertTrue(((OfferDetails) AccessActivity.instance.redemptions.get(0)).redemptionId != shown);
		assertEquals(1, list(12).size());
	}

	/** Dates the newest saved redemption a year back; returns the id of the other, still this month's. */
	static int ageFirst() {
		OfferDetails newest = (OfferDetails) AccessActivity.instance.redemptions.get(0);
		// dateRedeemed starts with a four-digit year; year Y becomes Y - 1 and the rest of the
		// string is kept.
		newest.dateRedeemed = (Integer.parseInt(newest.dateRedeemed.substring(0, 4)) - 1) + newest.dateRedeemed.substring(4);
		// Index 0 is the newest and index 1 the other redemption.
		return ((OfferDetails) AccessActivity.instance.redemptions.get(1)).redemptionId;
	}

	static View rowView(Activity tab, int row) {
		ListView list = (ListView) tab.findViewById(R.id.saved_list);
		return list.getAdapter().getView(row, null, list);
	}

	@Test
	public void savedRowOpensItsMerchant() {
		TestApp.send(7, "offerId", 5000, "amountSaved", "");
		TestApp.send(7, "offerId", 5003, "amountSaved", "10");
		SavedTabActivity tab = (SavedTabActivity) tab(3);
		assertTrue(Host.settleUntil(() -> count(tab, R.id.saved_list) == 2, 10000));
		// A row reused for a saving with no name, offer, address or date keeps none of the first's.
		ListView list = (ListView) tab.findViewById(R.id.saved_list);
		OfferDetails older = (OfferDetails) list.getAdapter().getItem(1);
		older.locationName = older.offerDescription = older.address = older.dateRedeemed = null;
		// Passes row 0's view as the view to reuse; each text must be emptied, not left over from
		// row 0.
		View row = list.getAdapter().getView(1, rowView(tab, 0), list);
		for (int id : new int[] { R.id.merchant_name, R.id.merchant_offer, R.id.merchant_address, R.id.saved_date })
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		// Clicking row 0 opens its merchant, 1002, on screen 3.
		rowView(tab, 0).performClick();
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
		// The mobile password field shows the member id.
		assertEquals("1001-2002", ((EditText) tab.findViewById(R.id.edit_mobile_password)).getText().toString());

		// A required field left empty is refused before anything is sent.
		first.setText("");
		tab.findViewById(R.id.profile_save).performClick();
		Host.settle(300);
		assertNotNull(Host.dialog());
		Host.dialog().dismiss();
		// The member in memory keeps its old name because nothing was sent.
		assertEquals("Pat", AccessActivity.instance.member.firstName);

		first.setText("Patricia");
		tab.findViewById(R.id.profile_save).performClick();
		assertTrue(Host.settleUntil(() -> "Patricia".equals(AccessActivity.instance.member.firstName), 10000));
		Host.settle(500);
		// After a save the app returns to tab 0.
		assertEquals(0, AccessActivity.instance.getTabHost().getCurrentTab());

		// Notifications off, then on again: the app registers for pushes anew.
		ProfileTabActivity profile = (ProfileTabActivity) tab(4);
		((android.widget.ToggleButton) profile.findViewById(R.id.notification_toggle)).performClick();
		// Turning the toggle off clears notificationsEnabled at once.
		assertFalse(AccessActivity.instance.notificationsEnabled);
		((android.widget.ToggleButton) profile.findViewById(R.id.notification_toggle)).performClick();
		// Turning it on must send request 25 with notifications=true; recorded requests start with
		// the type number and a space.
		assertTrue(Host.settleUntil(() -> app.server.recorded.stream().anyMatch(r -> r.startsWith("25 ") && r.contains("notifications=true")), 5000));

		shadowOf(profile).clickMenuItem(8194);
		// After menu item 8194 the app must be back on RegistrationActivity with no member.
		assertTrue(Host.settleUntil(() -> Host.top() instanceof com.dalverix.freedomdeals.activities.RegistrationActivity, 5000));
		assertEquals(null, AccessActivity.instance.member);
	}

	// ---- helpers ----

	static int favorite(Activity tab, int row) {
		ListView list = (ListView) tab.findViewById(R.id.favorite_list);
		// Reads the location id of the merchant behind a favorites row.
		return ((FavoriteMerchant) list.getAdapter().getItem(row)).merchant.locationIdentifier;
	}

	static String badge() {
		View tabView = AccessActivity.instance.getTabHost().getTabWidget().getChildTabViewAt(2);
		TextView badge = (TextView) tabView.findViewById(R.id.badge_textview);
		// Gives "" when the badge is hidden.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	static void deleteMessage(MessagesTabActivity tab, int row) {
		ListView list = (ListView) tab.findViewById(R.id.message_list);
		// Edit mode shows each row's delete button.
		tab.findViewById(R.id.messages_edit).performClick();
		list.getAdapter().getView(row, null, list).findViewById(R.id.edit_delete).performClick();
		Host.settle(300);
		// Deleting asks for confirmation, and Yes sends it.
		button(Host.dialog(), "Yes").performClick();
	}

	int serverMessages() {
		List<?> messages = list(8, "package", "com.dalverix.freedomdeals");
		// Gives -1 when list returns null.
		return messages == null ? -1 : messages.size();
	}
}
