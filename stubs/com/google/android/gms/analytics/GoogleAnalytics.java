/* Stand-in for the Google Analytics SDK (com.google.android.gms.analytics, not served): one
 * instance per process that hands out trackers by tracking id and takes the activity start/stop
 * reports. Trackers with automatic activity tracking get a screen view hit for each started
 * activity. Nothing is sent anywhere: the hits stay in memory and in the log. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        Log.i(TAG, "newTracker: " + trackingId);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        String screenName = activity.getClass().getCanonicalName();
        Log.i(TAG, "reportActivityStart: " + screenName);
        for (Tracker tracker : snapshot()) {
            if (tracker.isAutoActivityTracking()) {
                tracker.sendActivityScreen(screenName);
            }
        }
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "reportActivityStop: " + activity.getClass().getCanonicalName());
    }

    private synchronized List<Tracker> snapshot() {
        return new ArrayList<>(trackers);
    }
}
