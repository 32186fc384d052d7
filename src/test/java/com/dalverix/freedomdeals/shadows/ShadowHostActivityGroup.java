package com.dalverix.freedomdeals.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Puts the real ActivityGroup back in place of Robolectric's fake. */
@Implements(ActivityGroup.class)
public class ShadowHostActivityGroup extends ShadowHostActivity {
}
