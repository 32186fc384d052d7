package com.dalverix.freedomdeals.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Puts the real TabHost back in place of Robolectric's fake. */
@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowViewGroup {
}
