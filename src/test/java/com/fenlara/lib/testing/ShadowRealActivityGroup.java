package com.fenlara.lib.testing;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityGroup shadow answers getCurrentActivity() from a field of its
 * own that nothing sets; with this one the real ActivityGroup answers from its
 * LocalActivityManager. Extends {@link ShadowChildActivity} so groups keep that fix too.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowChildActivity {
}
