package com.dalverix.freedomdeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.dalverix.freedomdeals.activities.RegistrationActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.shadows.Host;
import com.dalverix.freedomdeals.utils.BackgroundRequests;
import com.dalverix.stubserver.DealsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessActivityTest {
	DealsServer server;

	@Before
	public void startServer() throws Exception {
		server = DealsServer.start();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newInstallShowsRegistration() {
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 10000));
	}

	@Test
	public void savedMemberReachesTheCategoriesOfFind() throws Exception {
		StartApp.saveMember("1001-2002");
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof AccessActivity && AccessActivity.instance.groupPack.loaded, 15000));
		assertEquals("Pat Doe", AccessActivity.instance.member.memberName);

		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.0060);
		shadowOf(locations).simulateLocation(fix);
		assertTrue(Host.settleUntil(() -> categories() != null && categories().getAdapter().getCount() > 0, 10000));
		assertEquals("Dining", ((OfferData) categories().getAdapter().getItem(0)).imageUrl);
	}

	static ListView categories() {
		ListView list = (ListView) FindTabActivity.instance.findViewById(R.id.list_categories);
		return list != null && list.getAdapter() != null ? list : null;
	}

	@Test
	public void memberUnknownToTheServerRegistersAgain() throws Exception {
		StartApp.saveMember("1001-9999");
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 15000));
		assertEquals(null, AccessActivity.instance.member);
	}

	@Test
	public void backOnlineSendsTheQueuedRequests() throws Exception {
		StartApp.saveMember("1001-2002");
		Host.launch();
		assertTrue(Host.settleUntil(() -> AccessActivity.instance.loggedIn, 15000));
		AccessActivity.instance.setSuspended(true);
		DataBag impression = new DataBag();
		impression.put("CLICKED_THROUGH", "type");
		BackgroundRequests.getInstance().enqueue(23, impression);
		Host.settle(500);
		assertEquals(0, impressions());

		AccessActivity.instance.setSuspended(false);
		assertTrue(Host.settleUntil(() -> impressions() == 1, 5000));
	}

	long impressions() {
		return server.recorded.stream().filter(r -> r.startsWith("23 ")).count();
	}
}
