package com.fenlara.lib.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity answers getParent() from its own field, not from the parent that
 * LocalActivityManager hands to attach(); children of an ActivityGroup would see none. Its
 * finish() only marks the activity finished, where Android hands a child to its parent's
 * finishFromChild(); this one does that part too.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }
}
