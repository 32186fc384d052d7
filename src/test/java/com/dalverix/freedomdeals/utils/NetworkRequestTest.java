/*
 * Checks NetworkRequest end to end under Robolectric by sending request types through TestApp.send
 * or TestApp.list to the server the TestApp rule runs, then inspecting the reply array or the
 * parsed objects. setUp readies AppSetup and puts a member profile and a group pack on
 * AccessActivity.instance before any request, and tearDown releases AppSetup and clears that
 * instance. replyOnce points the app at a one-shot local socket, so a test can check replies the
 * rule's server does not give. A reply array holds the type, the DataBag and the status, and a
 * fourth element is set when no server answers.
 */
package com.dalverix.freedomdeals.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.TestApp;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.AccessToken;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.Deal;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.GroupPack;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.objects.RedemptionInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests sent through NetworkRequest to the server stand-in, and their replies at the callback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {
	/**
	 * The rule's server keeps the data file's rows in app.server.data, so a test can edit a row
	 * before the request that reads it, or stop the server.
	 */
	@Rule
	public TestApp app = new TestApp();

	@Before
	public void setUp() throws Exception {
		AppSetup.init(RuntimeEnvironment.getApplication());
		// The member whose identity NetworkRequest adds (program 1001, member 2002 of the data file).
		AccessActivity.instance = Robolectric.buildActivity(AccessActivity.class).get();
		AccessActivity.instance.member = new MemberProfile();
		AccessActivity.instance.member.programIdentifier = "1001";
		AccessActivity.instance.member.memberIdentifier = "2002";
		// An empty pack. The status test later sets its version.
		AccessActivity.instance.groupPack = new GroupPack();
	}

	@After
	public void tearDown() {
		AppSetup.release();
		AccessActivity.instance = null;
	}

	@Test
	public void eachRequestTypeComesBackAsTheObjectsItsHandlersCast() throws Exception {
		Float lat = 40.7128f, lon = -74.006f;
		// type, the bag the code sends, the class of the objects under "data" (null: an empty list)
		Object[][] table = {
				{ 0, new Object[] { "progId", "1001", "memberId", "2002", "fName", "Pat", "lName", "Doe", "email", "pat@example.com",
						"phone", "", "birthday", "", "gender", "", "zip", "10007", "emailAlerts", true, "package", "com.dalverix.freedomdeals" }, MemberProfile.class },
				{ 1, new Object[] {}, MemberProfile.class },
				{ 15, new Object[] { "progId", "1001", "memberId", "2002", "fName", "Pat", "lName", "Doe & Co", "email", "pat@example.com",
						"phone", "", "birthday", "04/12/1980", "gender", "female", "zip", "10007" }, MemberProfile.class },
				{ 2, new Object[] {}, GroupPack.class },
				{ 3, new Object[] {}, GroupPack.class },
				{ 13, new Object[] { "latitude", lat, "longitude", lon, "radius", 25 }, OfferData.class },
				{ 4, new Object[] { "latitude", lat, "longitude", lon, "radius", 25, "length", 20, "offset", 0, "cat", "39", "keyword", "pizza" }, MerchantLocation.class },
				{ 22, new Object[] { "latitude", lat, "longitude", lon, "radius", 25, "length", 1000000, "offset", 0, "cat", "-1", "brandid", 10 }, MerchantLocation.class },
				{ 5, new Object[] { "locId", 1000 }, MerchantLocation.class },
				{ 6, new Object[] { "locId", 1000 }, Coupon.class },
				{ 27, new Object[] { "memberId", "2002" }, AccessToken.class },
				{ 28, new Object[] { "offerId", 5001, "redeemType", 0, "token", "fd-token-1001" }, RedemptionInfo.class },
				{ 7, new Object[] { "offerId", 5001, "amountSaved", "4.50" }, null },
				{ 11, new Object[] { "redemptionid", "1", "savedValue", 7.25f }, null },
				{ 12, new Object[] {}, OfferDetails.class },
				{ 16, new Object[] { "redeemedOfferID", 1 }, null },
				{ 17, new Object[] { "locId", 1000 }, FavoriteMerchant.class },
				{ 19, new Object[] { "latitude", lat, "longitude", lon }, FavoriteMerchant.class },
				{ 18, new Object[] { "locId", 1000 }, null },
				{ 8, new Object[] { "package", "com.dalverix.freedomdeals" }, Deal.class },
				{ 9, new Object[] { "messageId", 7001 }, Deal.class },
				{ 23, new Object[] { "type", "REDEEM_OFFER", "offerId", 5001, "locId", 1000, "messageId", 0 }, null },
				{ 25, new Object[] { "pushId", "push-1", "notifications", true }, null },
				{ 29, new Object[] {}, JSONObject.class },
		};
		// Keeps the first object of each reply by type, or null for an empty list, for the
		// decoding checks after the loop.
		Map<Object, Object> first = new HashMap<>();
		for (Object[] row : table) {
			// r[0] must echo the type sent, and r[2] is the status, 0 for every row here.
			Object[] r = TestApp.send((Integer) row[0], (Object[]) row[1]);
			assertEquals(row[0], r[0]);
			assertEquals("status of " + row[0], 0, r[2]);
			Object data = ((DataBag) r[1]).fetch("data");
			// Type 29 alone answers with one JSONObject under data instead of a list, so it skips
			// the list checks.
			if (row[2] == JSONObject.class) {
				assertTrue(data instanceof JSONObject);
				first.put(row[0], data);
				continue;
			}
			List<?> list = (List<?>) data;
			// A row with a null class must come back empty and any other must not. For example,
			// type 7 expects an empty list and type 6 a non-empty list of Coupon.
			assertEquals("empty reply of " + row[0], row[2] == null, list.isEmpty());
			for (Object o : list) assertTrue(row[0] + " gave " + o.getClass(), ((Class<?>) row[2]).isInstance(o));
			first.put(row[0], list.isEmpty() ? null : list.get(0));
		}
		// Values travel encoded both ways and arrive decoded.
		assertEquals("Doe & Co", ((MemberProfile) first.get(15)).lastName);
		assertEquals("Luigi's Pizza", ((MerchantLocation) first.get(4)).merchantName);
		assertEquals("http://images.example/offers/luigi20.png", ((Coupon) first.get(6)).offerLogoUrl);
		assertEquals("1.0.0.0", ((JSONObject) first.get(29)).getJSONObject("US").getJSONObject("android").getString("latestVersion"));
	}

	/** Points the app at a server that answers one request with the reply, sent with no length. */
	static void replyOnce(String reply) throws Exception {
		// Port 0 takes any free port, and a backlog of 1 on loopback is enough for the single
		// request. The chosen port is then read for the URL.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Try-with-resources closes the listening socket after the one connection, so a second
			// request finds no listener.
			try (ServerSocket s = server; Socket c = s.accept()) {
				// One read of up to 8192 bytes takes in the request. Its content is not checked.
				c.getInputStream().read(new byte[8192]);
				// No Content-Length is sent, so the client can only find the end of the body when
				// the server shuts its output.
				c.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n" + reply).getBytes("UTF-8"));
				c.shutdownOutput();
				// Waits for the client to close its side before this socket closes.
				c.getInputStream().readAllBytes();
			} catch (IOException e) {
			}
		});
		// A daemon thread still blocked in accept does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		AppSetup.serverUrl = "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	@Test
	public void repliesWithoutOptionalFieldsOrLengthArriveWhole() throws Exception {
		// Removing both fields from the first Offer row sends a coupon without them. The checks
		// expect empty strings, not null.
		Map<String, String> offer = app.server.data.get("Offer").get(0);
		offer.remove("redemptionType");
		offer.remove("expressionType");
		Coupon coupon = (Coupon) TestApp.list(6, "locId", 1000).get(0);
		assertEquals("", coupon.redemptionType);
		assertEquals("", coupon.getAwardAmount());

		// A 20000-character value with no length header must arrive whole, so the decoded string's
		// length is 20000.
		replyOnce("{\"US\":\"" + "x".repeat(20000) + "\"}");
		assertEquals(20000, ((JSONObject) ((DataBag) TestApp.send(29)[1]).fetch("data")).getString("US").length());

		// The XML gives a phone number but no display element.
		replyOnce("<redeem-instructions><RespStatus>0</RespStatus><phone-number>212-555-0100</phone-number></redeem-instructions>");
		RedemptionInfo info = (RedemptionInfo) TestApp.list(28, "offerId", 5001, "redeemType", 0, "token", "fd-token-1001").get(0);
		assertEquals("212-555-0100", info.phoneNumber);
		// Unlike the coupon's missing fields, which become empty strings, the missing display
		// stays null.
		assertNull(info.display);
	}

	@Test
	public void aServerStatusGivesNoBagAndNoServerGivesTheException() throws Exception {
		// The version matches the server's pack, so the server reports it as not modified, giving
		// status 105 and no bag.
		AccessActivity.instance.groupPack.version = "3"; // the server's pack: not modified
		Object[] r = TestApp.send(3);
		assertNull(r[1]);
		assertEquals(105, r[2]);

		// With the server stopped, the request cannot connect. It gives status 112, no bag, and
		// the exception in r[3].
		app.server.stop();
		r = TestApp.send(13, "latitude", 40.7128f, "longitude", -74.006f, "radius", 25);
		assertNull(r[1]);
		assertEquals(112, r[2]);
		assertNotNull(r[3]);
	}
}
