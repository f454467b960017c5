/* Stand-in for the Localytics SDK (com.localytics.android, not served): integrated once with the
 * application and app key, it takes screens, events with their attributes, the push registration
 * id and install referrers, and keeps them in memory and in the log instead of uploading them.
 * Before autoIntegrate, calls are dropped with a log line. */
package com.localytics.android;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localytics {

    private static final String TAG = "Localytics";

    /**
     * One tagged event: its name and a copy of its attributes.
     */
    public static class TaggedEvent {
        public final String name;
        public final Map<String, String> attributes;

        TaggedEvent(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = Collections.unmodifiableMap(
                    attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes));
        }
    }

    private static String appKey;
    private static String pushRegistrationId;
    private static final List<String> taggedScreens = new ArrayList<>();
    private static final List<TaggedEvent> taggedEvents = new ArrayList<>();
    private static final List<String> referrers = new ArrayList<>();

    private Localytics() {
    }

    public static synchronized void autoIntegrate(Application application, String key) {
        if (key == null || key.isEmpty()) {
            Log.e(TAG, "missing app key, Localytics not integrated");
            return;
        }
        appKey = key;
        Log.i(TAG, String.format("integrated with %s, app key %s", application.getPackageName(), key));
    }

    public static synchronized void tagScreen(String screenName) {
        if (isNotIntegrated("screen")) {
            return;
        }
        taggedScreens.add(screenName);
        Log.i(TAG, "screen recorded, not uploaded: " + screenName);
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        if (isNotIntegrated("event")) {
            return;
        }
        TaggedEvent event = new TaggedEvent(eventName, attributes);
        taggedEvents.add(event);
        Log.i(TAG, String.format("event recorded, not uploaded: %s %s", eventName, event.attributes));
    }

    public static synchronized void setPushRegistrationId(String registrationId) {
        if (isNotIntegrated("push registration id")) {
            return;
        }
        pushRegistrationId = registrationId;
        Log.i(TAG, "push registration id recorded, not uploaded: " + registrationId);
    }

    static synchronized void recordReferrer(String referrer) {
        referrers.add(referrer);
        Log.i(TAG, "install referrer recorded, not uploaded: " + referrer);
    }

    private static boolean isNotIntegrated(String what) {
        if (appKey == null) {
            Log.w(TAG, String.format("Localytics not integrated, %s dropped", what));
            return true;
        }
        return false;
    }

    /**
     * The app key given to autoIntegrate, or null before it.
     */
    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public static synchronized List<String> getTaggedScreens() {
        return Collections.unmodifiableList(new ArrayList<>(taggedScreens));
    }

    public static synchronized List<TaggedEvent> getTaggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(taggedEvents));
    }

    public static synchronized List<String> getReceivedReferrers() {
        return Collections.unmodifiableList(new ArrayList<>(referrers));
    }
}
