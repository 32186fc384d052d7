package com.dalverix.freedomdeals;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.dalverix.stubserver.DealsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What every test of the running app shares: as a rule, the server stand-in for each test and a
 * phone with GPS on; the member a returning phone holds, its location fix, and a person's taps.
 */
public class TestApp extends ExternalResource {
	public DealsServer server;

	@Override
	protected void before() throws Exception {
		server = DealsServer.start();
		// Static, so an earlier test's offline state would otherwise carry over.
		AccessActivity.suspended = false;
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Override
	protected void after() {
		server.stop();
	}

	static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's GPS reports a position. */
	public static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(fix);
	}

	/** Starts the app for member 1001-2002 saved on the phone, then a fix; returns when its requests have run. */
	public static void startWithMember(double latitude, double longitude) throws Exception {
		saveMember("1001-2002");
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof AccessActivity && AccessActivity.instance.initialized, 30000));
		fix(latitude, longitude);
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.gpsLocation != null && !NetworkRequest.loading, 10000));
		Host.settle(500);
	}

	/** What a returning member's phone holds: the member as registration saved it from the server's reply. */
	public static void saveMember(String programMember) throws Exception {
		DataBag record = new DataBag();
		record.put(programMember.substring(0, programMember.indexOf('-')), "programIdentifier");
		record.put(programMember.substring(programMember.indexOf('-') + 1), "memberIdentifier");
		NodeList members = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("stubs/server/deals-data.xml")).getElementsByTagName("Member");
		for (int i = 0; i < members.getLength(); i++) {
			DataBag fields = new DataBag();
			for (Node n = members.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				fields.put(n.getTextContent(), n.getNodeName());
			}
			if (programMember.equals(fields.fetch("programIdentifier") + "-" + fields.fetch("memberIdentifier"))) {
				record = fields;
			}
		}
		MemberProfile profile = new MemberProfile();
		profile.fromMap(record);
		profile.memberName = profile.firstName + " " + profile.lastName;
		DataBag state = new DataBag();
		state.put(profile.toMap(), "currentMember");
		state.put(profile.memberName, "memberName");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "savedata.plist");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(state);
		}
	}

	/**
	 * A request as the app sends it, for the member, with key/value pairs; waits for the callback
	 * and returns what it got: {type, bag, status, exception}.
	 */
	public static Object[] send(int type, Object... keysAndValues) {
		DataBag params = new DataBag();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i + 1], (String) keysAndValues[i]);
		}
		Object[][] result = new Object[1][];
		NetworkRequest.create((requestType, bag, status, request, error) -> result[0] = new Object[] { requestType, bag, status, error })
				.send(type, params);
		assertTrue("no reply to " + type, Host.settleUntil(() -> result[0] != null, 10000));
		return result[0];
	}

	/** The list a request's reply carries, or null on an error. */
	public static List<?> list(int type, Object... keysAndValues) {
		DataBag reply = (DataBag) send(type, keysAndValues)[1];
		return reply == null ? null : (List<?>) reply.fetch("data");
	}

	/** A tap on a tab of the tab bar; the tab's activity. */
	public static Activity tab(int index) {
		AccessActivity.instance.getTabHost().setCurrentTab(index);
		Host.settle(500);
		return AccessActivity.instance.getLocalActivityManager().getCurrentActivity();
	}

	/** A tap on the category with the given id in the Find tab's list; returns once the merchant list shows. */
	public static void openCategory(String id) {
		FindTabActivity find = FindTabActivity.instance;
		assertTrue(Host.settleUntil(() -> count(find, R.id.list_categories) > 0, 10000));
		ListView categories = (ListView) find.findViewById(R.id.list_categories);
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			if (id.equals(((OfferData) categories.getAdapter().getItem(i)).categoryId)) {
				categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
			}
		}
		assertTrue(Host.settleUntil(() -> find.currentScreen == 2 && find.findViewById(R.id.list_offers) != null, 10000));
	}

	/** A tap on a redemption button of an offer row on a tab's merchant screen. */
	public static void redeem(Activity tab, int row, int buttonId) {
		ListView offers = (ListView) tab.findViewById(R.id.merchant_offers);
		offers.getAdapter().getView(row, null, offers).findViewById(buttonId).performClick();
	}

	public static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle(300);
	}

	public static Button button(Dialog dialog, String label) {
		AlertDialog alert = (AlertDialog) dialog;
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			if (alert.getButton(which) != null && label.contentEquals(alert.getButton(which).getText())) {
				return alert.getButton(which);
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static String title(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list on the screen, or -1 while it is not there. */
	public static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter rows = list == null ? null : list.getAdapter();
		return rows == null ? -1 : rows.getCount();
	}

	public static int offerCount(Activity activity) {
		return count(activity, R.id.merchant_offers);
	}
}
