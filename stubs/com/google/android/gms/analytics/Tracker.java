/* Stand-in for the Google Analytics SDK tracker (com.google.android.gms.analytics, not served):
 * merges its own fields (tracking id, current screen name) into every hit it is given and keeps
 * the result in memory and in the log instead of sending it. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean autoActivityTracking = false;

    Tracker(String trackingId) {
        fields.put(HitBuilders.TRACKING_ID, trackingId);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    public synchronized void setScreenName(String screenName) {
        if (screenName == null) {
            fields.remove(HitBuilders.SCREEN_NAME);
        } else {
            fields.put(HitBuilders.SCREEN_NAME, screenName);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        sentHits.add(hit);
        Log.i(TAG, "hit recorded, not sent: " + hit);
    }

    void sendActivityScreen(String screenName) {
        Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
        hit.put(HitBuilders.SCREEN_NAME, screenName);
        send(hit);
    }

    /**
     * The hits this tracker was given, oldest first, each with the tracker's fields merged in.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
