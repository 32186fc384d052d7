package com.dalverix.freedomdeals;

import android.app.Activity;

import com.dalverix.freedomdeals.shadows.Host;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the device does: server stand-in up, launcher activity started, a location
 * fix once start-up ran; prints the screen then shown and saves a screenshot under target/.
 * mvn -B -q test -Dtest=StartApp [-Dmember=PROGRAM-MEMBER for a returning member]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public TestApp app = new TestApp();

	@Test
	public void start() throws Exception {
		String member = System.getProperty("member");
		if (member != null && !member.isEmpty()) {
			TestApp.saveMember(member);
		}
		Host.launch();
		Host.settle(8000);
		TestApp.fix(40.7128, -74.0060);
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
	}
}
