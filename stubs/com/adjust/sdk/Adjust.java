/* Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served): started once with a
 * config, it takes event tokens and install referrers and keeps them in memory and in the log
 * instead of sending them to the attribution server. Before onCreate, events are dropped with a
 * log line. */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static final List<String> trackedEventTokens = new ArrayList<>();
    private static final List<String> referrers = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || adjustConfig.appToken == null || adjustConfig.appToken.isEmpty()) {
            Log.e(TAG, "missing app token, Adjust not started");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, String.format("started with app token %s in %s", config.appToken, config.environment));
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "Adjust not started, event dropped");
            return;
        }
        if (event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            Log.e(TAG, "event without token dropped");
            return;
        }
        trackedEventTokens.add(event.eventToken);
        Log.i(TAG, "event recorded, not sent: " + event.eventToken);
    }

    static synchronized void recordReferrer(String referrer) {
        referrers.add(referrer);
        Log.i(TAG, "install referrer recorded, not sent: " + referrer);
    }

    /**
     * The app token Adjust was started with, or null before onCreate.
     */
    public static synchronized String getAppToken() {
        return config == null ? null : config.appToken;
    }

    public static synchronized List<String> getTrackedEventTokens() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEventTokens));
    }

    public static synchronized List<String> getReceivedReferrers() {
        return Collections.unmodifiableList(new ArrayList<>(referrers));
    }
}
