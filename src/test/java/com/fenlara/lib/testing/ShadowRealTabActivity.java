package com.fenlara.lib.testing;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's TabActivity shadow answers getTabHost() from a field of its own; with
 * this one the real TabActivity runs, to go with {@link ShadowRealTabHost}.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
