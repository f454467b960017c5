/*
 * Builds trackers from add-on JSON. The entry name is mapped to a tracker enum constant, get
 * returns the shared instance for that constant, and build initializes the instance with the
 * application and the entry. Any exception along the way is logged and turns the result into null.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2ATrackerFactory<A extends M2ATracker> extends M2AddonsFactory<M2ATracker> {

    private static final String TAG = M2ATrackerFactory.class.getName();

    @Override
    @Nullable
    public A build(@NonNull Application application, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "build");
        M2ATracker tracker=null;
        try {
            // valueOf is case-sensitive and throws for unknown names, which yields null. If
            // initialize throws, null is returned as well.
            tracker = get(M2AddonsConstants.TRACKER_NAMES.valueOf(addonJson.name));
            if(tracker!=null) {
                tracker.initialize(application, addonJson);
            }
        } catch (Exception e){
            M2ALog.e(TAG, String.format("No tracker with this name: %s - %s", addonJson.name, Log.getStackTraceString(e)));
            tracker = null;
        }
        return (A) tracker;
    }

    @Nullable
    public A get(@NonNull M2AddonsConstants.TRACKER_NAMES tName) {
        M2ALog.d(TAG, String.format("get: %s", tName.name()));
        M2ATracker tracker = null;
        switch (tName){
            case googleAnalytics:
                tracker = AnalyticsTracker.getInstance();
                break;
            case localytics:
                tracker = LocalyticsTracker.getInstance();
                break;
            case adjust:
                tracker = AdjustTracker.getInstance();
                break;
            default:
                break;
        }
        return (A) tracker;
    }
}
