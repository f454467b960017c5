/*
 * Sends analytics events and screen views to the trackers the factory resolves for each
 * TRACKER_NAMES constant. Every single-tracker and fan-out path looks up the tracker through a
 * freshly created M2ATrackerFactory and skips any constant for which the factory returns null. The
 * class holds no state apart from its log tag. The "all trackers" variants pass
 * TRACKER_NAMES.values() into the list variants, which call the single-tracker path once per name.
 * The app-version and offline-map helpers only build fixed event fields and go through
 * trackEventWithAllTrackers.
 */
package com.fenlara.lib.addons.trackers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public class M2ATrackersBusiness {
    private static final String TAG = M2ATrackersBusiness.class.getCanonicalName();;

    public void trackEvent(@NonNull String slug, @Nullable String category, @Nullable String action,
                           @Nullable String label, @Nullable Map<String, String> trackParameters,
                           @NonNull M2AddonsConstants.TRACKER_NAMES tracker_name) {
        M2ALog.d(TAG, String.format("trackEvent: %s", slug));

        // A new factory is built on every call. When get returns null there is no tracker for that
        // name, and the event is dropped for it without any log.
        M2ATrackerFactory m2ATrackerFactory = new M2ATrackerFactory();
        M2ATracker m2ATracker = m2ATrackerFactory.get(tracker_name);
        if (m2ATracker != null) {
            m2ATracker.trackEvent(slug, category, action, label, trackParameters);
        }
    }

    public void trackEventWithTrackerList(@NonNull String slug, @Nullable String category, @Nullable String action,
                                          @Nullable String label, @Nullable Map<String, String> trackParameters,
                                          @NonNull M2AddonsConstants.TRACKER_NAMES... tracker_names) {
        M2ALog.d(TAG, String.format("trackEventForTrackerList: %s", slug));

        // An empty varargs array sends nothing. Each name is passed on to trackEvent in order, so
        // a name given twice records the event twice.
        if (tracker_names.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker_name : tracker_names) {
                trackEvent(slug, category, action, label, trackParameters, tracker_name);
            }
        }
    }

    public void trackEventWithAllTrackers(@NonNull String slug, @Nullable String category, @Nullable String action,
                                          @Nullable String label, @Nullable Map<String, String> trackParameters) {
        M2ALog.d(TAG, String.format("trackEventWithAllTrackers: %s", slug));

        // values() yields every TRACKER_NAMES constant in declaration order, so each one gets a
        // factory lookup, including constants with no tracker.
        trackEventWithTrackerList(slug, category, action, label, trackParameters,
                M2AddonsConstants.TRACKER_NAMES.values());
    }

    public void trackScreen(@NonNull String screenName, @NonNull M2AddonsConstants.TRACKER_NAMES... tracker_names) {
        M2ALog.d(TAG, String.format("trackScreen: %s", screenName));

        // This repeats the factory lookup inline instead of going through a helper. The
        // per-tracker debug line is written only for trackers that the factory resolved.
        if (tracker_names.length > 0) {
            for (M2AddonsConstants.TRACKER_NAMES tracker_name : tracker_names) {
                M2ATrackerFactory m2ATrackerFactory = new M2ATrackerFactory();
                M2ATracker m2ATracker = m2ATrackerFactory.get(tracker_name);
                if (m2ATracker != null) {
                    M2ALog.d(TAG, String.format("trackScreen: %s for tracker: %s", screenName, tracker_name.name()));
                    m2ATracker.trackScreen(screenName);
                }
            }
        }
    }

    public void trackScreenWithAllTrackers(String slug) {
        // The argument is used as the screen name for every tracker.
        trackScreen(slug, M2AddonsConstants.TRACKER_NAMES.values());
    }

    public void initializeReferrerReceiverWithAllTrackers(@NonNull Context context, @NonNull Intent intent) {
        // Every tracker the factory resolves gets the same context and referrer intent, in the
        // order of the enum constants.
        for (M2AddonsConstants.TRACKER_NAMES tracker_name : M2AddonsConstants.TRACKER_NAMES.values()) {
            M2ATrackerFactory m2ATrackerFactory = new M2ATrackerFactory();
            M2ATracker m2ATracker = m2ATrackerFactory.get(tracker_name);
            if (m2ATracker != null) {
                m2ATracker.initializeReferrerReceiver(context, intent);
            }
        }
    }

    public void trackAppVersion() {
        M2aApp m2aApp = M2aApp.getInstance();
        PackageInfo pInfo = null;
        try {
            // Reads the running package's own info with flags 0. If the package is not found, the
            // exception is logged and no event is sent.
            pInfo = m2aApp.getPackageManager().getPackageInfo(m2aApp.getPackageName(), 0);
            String appName = m2aApp.getBaseContext().getString(R.string.app_name);
            String appVersion = pInfo.versionName;

            // The event uses slug "APP tracking", category "<app name> with package <package>",
            // action = the app name, label "app version <versionName>", and no extra parameters.
            // For example, versionName "2.1" gives the label "app version 2.1".
            trackEventWithAllTrackers("APP tracking",
                    String.format("%s with package %s", appName, m2aApp.getPackageName()), appName, String.format(
                            "app version %s", appVersion), null);

        } catch (PackageManager.NameNotFoundException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void trackOfflineMapStartDownloadAction() {
        // The three offline-map events share slug "[offline_map]" and differ in category and
        // action. Their labels are "1" for start, "0" for no download and "2" for stop.
        String slug = "[offline_map]";
        String category = "download";
        String action = "start";
        String label = String.valueOf(1);
        trackEventWithAllTrackers(slug, category, action, label, null);
    }

    public void trackOfflineMapNoDownloadAction() {
        String slug = "[offline_map]";
        String category = "no_download";
        String action = "no";
        String label = String.valueOf(0);
        trackEventWithAllTrackers(slug, category, action, label, null);
    }

    public void trackOfflineMapStopDownloadAction() {
        String slug = "[offline_map]";
        String category = "stop_download";
        String action = "stop";
        String label = String.valueOf(2);
        trackEventWithAllTrackers(slug, category, action, label, null);
    }
}
