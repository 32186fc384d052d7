package com.dalverix.freedomdeals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.stubserver.DealsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the device does: server stand-in up, launcher activity started, a location
 * fix once start-up ran; prints the screen then shown and saves a screenshot under target/.
 * mvn -B -q test -Dtest=StartApp [-Dmember=PROGRAM-MEMBER for a returning member]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		DealsServer server = DealsServer.start();
		try {
			String member = System.getProperty("member");
			if (member != null && !member.isEmpty()) {
				saveMember(member);
			}
			LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

			Host.launch();
			Host.settle(8000);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(40.7128);
			fix.setLongitude(-74.0060);
			fix.setTime(System.currentTimeMillis());
			shadowOf(locations).simulateLocation(fix);
			Host.settle(4000);

			Activity screen = Host.screen();
			System.out.println("Screen: " + screen.getClass().getSimpleName()
					+ (Host.dialog() != null ? " (with a dialog in front)" : ""));
			for (String text : Host.visibleTexts()) {
				System.out.println("  " + text.replace('\n', ' '));
			}
			File png = new File(System.getProperty("buildDir", "target"), "start-" + screen.getClass().getSimpleName() + ".png");
			Host.screenshot(png);
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** What a returning member's phone holds: the member as registration saved it from the server's reply. */
	static void saveMember(String programMember) throws Exception {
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
}
