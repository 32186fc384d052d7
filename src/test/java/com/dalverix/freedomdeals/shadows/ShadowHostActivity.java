package com.dalverix.freedomdeals.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Activity as Robolectric has it, plus finishActivity(requestCode), which the host carries out,
 * and the starter of each activity started for a result, which gets that result.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected void finishActivity(int requestCode) {
		Host.finishActivity(realActivity, requestCode);
	}

	@Implementation
	protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Host.noteStarter(intent, realActivity);
		reflector(ActivityReflector.class, realActivity).startActivityForResult(intent, requestCode, options);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void startActivityForResult(Intent intent, int requestCode, Bundle options);
	}
}
