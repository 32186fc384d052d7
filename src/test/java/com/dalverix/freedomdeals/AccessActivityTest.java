/*
 * Robolectric tests of the app's launch. A fresh install must end on RegistrationActivity, a saved
 * member must reach the Find tab with its categories loaded, and saved members that the server
 * rejects must be cleared and sent back to registration. Each check waits through
 * Host.settleUntil, with the limit in milliseconds, because the screens fill in only after server
 * replies.
 */
package com.dalverix.freedomdeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalverix.freedomdeals.activities.RegistrationActivity;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.shadows.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessActivityTest {
	@Rule
	public TestApp app = new TestApp();

	@Test
	public void newInstallShowsRegistration() {
		Host.launch();
		assertTrue(Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 10000));
	}

	@Test
	public void savedMemberReachesTheCategoriesOfFind() throws Exception {
		TestApp.startWithMember(40.7128, -74.0060);
		assertEquals("Pat Doe", AccessActivity.instance.member.memberName);
		assertTrue(Host.settleUntil(() -> TestApp.count(FindTabActivity.instance, R.id.list_categories) > 0, 10000));
		ListView categories = (ListView) FindTabActivity.instance.findViewById(R.id.list_categories);
		// The first category row is checked by its name, so the order in which the server returns
		// categories matters.
		assertEquals("Dining", ((OfferData) categories.getAdapter().getItem(0)).categoryName);
	}

	@Test
	public void memberUnknownToTheServerOrExpiredRegistersAgain() throws Exception {
		// 1001-2009's membership ran out in 2020.
		for (String member : new String[] { "1001-9999", "1001-2009" }) {
			// Each member is saved before its own launch, so each one is judged on a fresh start.
			TestApp.saveMember(member);
			Host.launch();
			assertTrue(member, Host.settleUntil(() -> Host.top() instanceof RegistrationActivity, 15000));
			// A rejection must also clear the member held in memory, not only change the screen.
			assertEquals(null, AccessActivity.instance.member);
		}
	}
}
