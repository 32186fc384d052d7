package com.dalverix.freedomdeals.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Puts the real TabHost.TabSpec back in place of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class ShadowHostTabSpec {
}
