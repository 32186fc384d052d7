/*
 * Drives the running app along two paths. The first is a push broadcast that the app turns into a
 * started GcmIntentService, which posts a phone notification and a mirrored watch notification;
 * the message is then shown once the notification's intent reaches AccessActivity. The second is
 * the watch link: SAPProvider sockets receive JSON requests on channel 104 and answer with packets
 * that ask, reply and names read back. Every test starts from TestApp.startWithMember, so a saved
 * member, a GPS fix in New York and the first requests have already run. Replies are found by
 * scanning a socket's sent list from the size it had before the request, so packets sent earlier
 * are not taken for the answer.
 */
package com.dalverix.freedomdeals.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.TestApp;
import com.dalverix.freedomdeals.gcm.GcmIntentService;
import com.dalverix.freedomdeals.sap.SAPProvider;
import com.dalverix.freedomdeals.sap.SapProviderSocket;
import com.dalverix.freedomdeals.shadows.Host;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPowerManager;

/** A push from arrival to the message on screen, and the watch's questions answered by the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndWatchTest {
	@Rule
	public TestApp phone = new TestApp();
	/**
	 * The application Robolectric creates for each test; broadcasts, started services and posted
	 * notifications are read back through its shadow.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs inside the rule, after its before(), so the server is up and GPS is enabled when the
	 * app starts.
	 */
	@Before
	public void startApp() throws Exception {
		TestApp.startWithMember(40.7128, -74.0060);
	}

	@Test
	public void aPushBecomesANotificationThatOpensTheMessage() throws Exception {
		// The messageID of a push becomes the id the notification is looked up by below, 7001
		// here.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("messageID", "7001").putExtra("title", "Pizza week")
				.putExtra("alert", "Call Luigi's Pizza to book a table.").putExtra("action", "5")
				.putExtra("payload", "212-555-0100").putExtra("buttonText", "Call now");
		// Created before the broadcast and destroyed only after the mirrored copy is checked, so
		// the watch service exists while the first push is handled.
		ServiceController<SAPProvider> watchService = Robolectric.buildService(SAPProvider.class).create();
		app.sendBroadcast(push);
		Host.settle(100);
		// Robolectric records a started service rather than running it, so the test checks it is
		// GcmIntentService and then builds and starts that service itself.
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());

		// The notification is awaited rather than read at once, since it may be posted after
		// startCommand returns.
		Robolectric.buildService(GcmIntentService.class, work).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.settleUntil(() -> shadowOf(notifications).getNotification(7001) != null, 5000));
		Notification shown = shadowOf(notifications).getNotification(7001);
		assertEquals("Pizza week", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The latest wake lock must be released within 2 s of handling the push.
		assertTrue(Host.settleUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 2000));
		// The watch gets the same message, with a Redeem action that opens it on the phone.
		SrnRichNotification mirrored = SrnRichNotificationManager.posted.get(SrnRichNotificationManager.posted.size() - 1);
		assertEquals("Pizza week", mirrored.title);
		// The callback intent of the mirrored notification's first action carries the phone
		// message's id, 7001.
		assertEquals("7001", ((SrnHostAction) mirrored.actions.get(0)).callbackIntent.intent.getStringExtra("messageID"));
		watchService.destroy();
		// A second push arrives before the first is tapped.
		app.sendBroadcast(new Intent(push).putExtra("messageID", "7002").putExtra("title", "Taco night"));
		// Notification 7002 must appear, yet opening 7001's saved content intent below still shows
		// the first message, so the second push does not replace the first.
		Host.settle(100);
		Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(Host.settleUntil(() -> shadowOf(notifications).getNotification(7002) != null, 5000));

		// The intent saved in the first notification's PendingIntent, which is what a tap on it
		// would send.
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AccessActivity.class.getName(), opened.getComponent().getClassName());
		// AccessActivity is singleTop and on top: the system hands it the intent.
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		AccessActivity main = AccessActivity.instance;
		// Pause, new intent, resume is the order in which Android hands an intent to a singleTop
		// activity already on top.
		system.callActivityOnPause(main);
		system.callActivityOnNewIntent(main, opened);
		system.callActivityOnResume(main);
		Host.settle(300);
		// The visible texts serve as the failure message, so a miss shows what the screen held
		// instead.
		assertTrue(Host.visibleTexts().toString(), Host.visibleTexts().contains("Pizza week"));
		assertTrue(Host.visibleTexts().contains("Call Luigi's Pizza to book a table."));
	}

	@Test
	public void aConnectedWatchGetsMerchantsFavouritesAndDealsFromTheServer() throws Exception {
		// A favourite added as the merchant screen does, so the watch has one to get.
		TestApp.send(17, "locId", 1002);

		// After a peer is added and peers are found, the first socket in sockets is the one the
		// test talks through as the watch.
		SAPProvider provider = Robolectric.buildService(SAPProvider.class).create().get();
		provider.peers.add(new SAPeerAgent("gear", 1));
		provider.findPeerAgents();
		SapProviderSocket watch = (SapProviderSocket) provider.sockets.get(0);

		// The reply is awaited by its requestType, 1 here; merchants must come back in the
		// asserted order.
		JSONObject merchants = ask(watch, "{\"requestType\":1}", 0x1);
		assertEquals("[Luigi's Pizza, Harbor Grill]", names(merchants).toString());

		JSONObject favourites = ask(watch, "{\"requestType\":2}", 0x2);
		assertEquals("[Harbor Grill]", names(favourites).toString());
		assertEquals("$10 off dinner for two", favourites.getJSONArray("MerchantList").getJSONObject(0)
				.getJSONArray("DealList").getJSONObject(0).getString("DealDescription"));

		// Type 5 asks for one location's deals: the reply names location 1000 and lists its two
		// deals, the pizza offer first.
		JSONObject deals = ask(watch, "{\"requestType\":5,\"locationId\":1000}", 0x5);
		assertEquals(1000, deals.getInt("LocationId"));
		JSONArray list = deals.getJSONArray("DealList");
		assertEquals(2, list.length());
		assertEquals("20% off any large pizza", list.getJSONObject(0).getString("DealDescription"));
	}

	@Test
	public void theWatchServiceSendsObjectsWholeAndAnswersWithoutTheServer() throws Exception {
		ServiceController<SAPProvider> service = Robolectric.buildService(SAPProvider.class).create();
		service.get().peers.add(new SAPeerAgent("gear", 1));
		service.get().findPeerAgents();
		SapProviderSocket watch = (SapProviderSocket) service.get().sockets.get(0);

		// An object goes out serialized, its request type first.
		assertTrue(SAPProvider.sendRequest(7, new Date(0)));
		// The last packet on the socket is read back as an object stream: first the int request
		// type, then the Date itself.
		ObjectInputStream sent = new ObjectInputStream(new ByteArrayInputStream(watch.sent.get(watch.sent.size() - 1)));
		assertEquals(7, sent.readInt());
		assertEquals(new Date(0), sent.readObject());

		// No server and the app without its member: the service goes on with the saved member.
		phone.server.stop();
		AccessActivity.instance.member = null;
		// With the server stopped and the member cleared, the type 5 reply must still arrive
		// within 10 s, now with an empty DealList.
		JSONObject deals = ask(watch, "{\"requestType\":5,\"locationId\":1000}", 0x5);
		assertEquals(0, deals.getJSONArray("DealList").length());

		// An image asked for after the service stopped is not sent.
		service.destroy();
		// After destroy the call must return without sending; the test passes as long as nothing
		// is thrown.
		SAPProvider.sendFile(new File("stubs/server/deals-data.xml"));
	}

	/** Sends what the watch sends on channel 104 and returns the data of the phone's reply of the given type. */
	JSONObject ask(SapProviderSocket watch, String request, int replyType) throws Exception {
		// The size of the sent list before the request marks where the search for the reply
		// begins.
		int before = watch.sent.size();
		watch.onReceive(104, request.getBytes());
		assertTrue(Host.settleUntil(() -> reply(watch, before, replyType) != null, 10000));
		// The payload under data is read as text and parsed into its own JSON object.
		return new JSONObject(reply(watch, before, replyType).getString("data"));
	}

	/**
	 * Parses each packet from index from onward and returns the first whose requestType equals
	 * type, or null while none has come; every packet scanned must have gone out on channel 104. A
	 * packet that is not JSON fails the test at once instead of being waited out.
	 */
	static JSONObject reply(SapProviderSocket watch, int from, int type) {
		try {
			for (int i = from; i < watch.sent.size(); i++) {
				JSONObject packet = new JSONObject(new String(watch.sent.get(i)));
				assertEquals(104, (int) watch.sentChannels.get(i));
				if (packet.getInt("requestType") == type) {
					return packet;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return null;
	}

	/**
	 * Keeps the MerchantList order, so the string form compared by the tests checks order as well
	 * as names.
	 */
	static List<String> names(JSONObject reply) throws Exception {
		List<String> names = new ArrayList<>();
		JSONArray list = reply.getJSONArray("MerchantList");
		for (int i = 0; i < list.length(); i++) {
			names.add(list.getJSONObject(i).getString("MerchantName"));
		}
		return names;
	}
}
