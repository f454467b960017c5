package com.fenlara.lib.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec run, to go with {@link ShadowRealTabHost}. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
