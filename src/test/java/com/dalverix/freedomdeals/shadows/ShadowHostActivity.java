package com.dalverix.freedomdeals.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Activity as Robolectric has it, plus finishActivity(requestCode), which the host carries out. */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected void finishActivity(int requestCode) {
		Host.finishActivity(realActivity, requestCode);
	}
}
