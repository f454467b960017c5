/*
 * Reads add-on entries from JSON, sets up the tracker for each known Android entry, and checks
 * what those trackers then record. `setup` swaps the asset text for the given JSON but keeps the
 * real setup path, while one test reads the shipped asset. Because trackers are singletons kept
 * across tests, `forgetTrackers` clears all three before each test. The checks then look at the
 * sent hits, tagged events and referrers recorded by the library classes after an event, a
 * referrer broadcast or a push registration.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.localytics.android.Localytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add-on setup from addons.json, and what the enabled trackers then receive: events, the install
 * referrer and the push registration id.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    /**
     * The application is used to send broadcasts and to start push registration.
     */
    private Application app;

    @Before
    public void forgetTrackers() {
        // the trackers are process-wide singletons: start each test with none set up
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
        LocalyticsTracker.instance = null;
        AdjustTracker.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** Sets up add-ons as SplashScreen.setupAddons does, from the given json instead of the asset. */
    private List<M2Addon> setup(final String json) {
        // Only `retrieveJsonFromFile` is overridden, so parsing and tracker setup run as they
        // would for the real asset.
        M2AddonsBusiness business = new M2AddonsBusiness() {
            @Override
            public String retrieveJsonFromFile(Context context, String path) {
                return json;
            }
        };
        return business.setupAddonsFromJsonFile(M2aApp.getInstance(), M2AddonsBusiness.ADDONS_JSON_FILE_PATH,
                new AddonsJsonAdapter(), new M2AddonsAdapter());
    }

    @Test
    public void shippedAddonsJsonEnablesEveryTracker() {
        // This reads the real `addons.json` asset through the unmodified business class.
        List<M2Addon> addons = new M2AddonsBusiness().setupAddonsFromJsonFile(M2aApp.getInstance(),
                M2AddonsBusiness.ADDONS_JSON_FILE_PATH, new AddonsJsonAdapter(), new M2AddonsAdapter());

        // The shipped file yields three add-ons, one for each tracker.
        assertEquals(3, addons.size());
        assertTrue(AnalyticsTracker.getInstance().isEnabled());
        assertTrue(LocalyticsTracker.getInstance().isEnabled());
        assertTrue(AdjustTracker.getInstance().isEnabled());
        // Adjust is started with the key read from the JSON as its app token.
        assertEquals(AdjustTracker.getInstance().key, Adjust.getAppToken());
    }

    @Test
    public void setupSkipsUnknownNamesAndOtherPlatforms() {
        // The entries show the platform rules. "android" in lower case still counts, "IOS" is
        // skipped, the unknown "mixpanel" is skipped, and "ANY" is accepted. That leaves two
        // add-ons.
        List<M2Addon> addons = setup("[{\"name\":\"googleAnalytics\",\"key\":\"UA-1-1\",\"platform\":\"android\"},"
                + "{\"name\":\"localytics\",\"key\":\"lk\",\"platform\":\"IOS\"},"
                + "{\"name\":\"mixpanel\",\"key\":\"mk\",\"platform\":\"ANDROID\"},"
                + "{\"name\":\"adjust\",\"key\":\"ak\",\"platform\":\"ANY\"}]");

        assertEquals(2, addons.size());
        assertTrue(addons.contains(AnalyticsTracker.getInstance()));
        assertTrue(addons.contains(AdjustTracker.getInstance()));
        assertEquals("ak", AdjustTracker.getInstance().key);
        // Localytics had only an iOS entry, so it stays disabled.
        assertFalse(LocalyticsTracker.getInstance().isEnabled());
    }

    @Test
    public void eventReachesEachEnabledTracker() {
        setup("[{\"name\":\"googleAnalytics\",\"key\":\"UA-1-1\",\"platform\":\"ANDROID\"},"
                + "{\"name\":\"adjust\",\"key\":\"ak\",\"platform\":\"ANDROID\"}]");

        // The arguments are category, action, label and value, with no extra fields (null).
        new M2ATrackersBusiness().trackEventWithAllTrackers("[map]", "AugmentedReality", "enable", "1", null);

        Map<String, String> hit = AnalyticsTracker.getInstance().mGaTracker.getSentHits().get(0);
        // The hit carries the event type, the property key from the JSON, and one field for each
        // argument.
        assertEquals("event", hit.get("&t"));
        assertEquals("UA-1-1", hit.get("&tid"));
        assertEquals("[map]", hit.get("&ec"));
        assertEquals("AugmentedReality", hit.get("&ea"));
        assertEquals("enable", hit.get("&el"));
        assertEquals("1", hit.get("&ev"));
        List<String> adjustTokens = Adjust.getTrackedEventTokens();
        // For Adjust, the event category is used as the event token.
        assertEquals("[map]", adjustTokens.get(adjustTokens.size() - 1));
        for (Localytics.TaggedEvent event : Localytics.getTaggedEvents()) {
            // Localytics was not set up, so none of its tagged events may carry this category.
            assertFalse("localytics is not enabled", "[map]".equals(event.name));
        }
    }

    @Test
    public void blankFieldsAndNonNumericValueAreLeftOut() {
        setup("[{\"name\":\"googleAnalytics\",\"key\":\"UA-1-1\",\"platform\":\"ANDROID\"},"
                + "{\"name\":\"localytics\",\"key\":\"lk\",\"platform\":\"ANDROID\"}]");
        Map<String, String> extras = new HashMap<>();
        extras.put("&cd", "Item");

        // The label is blank (" ") and the value "4.5" is not a whole number. The "&cd" extra
        // should be passed to Analytics unchanged.
        new M2ATrackersBusiness().trackEventWithAllTrackers("[Museums]", "Louvre", " ", "4.5", extras);

        Map<String, String> hit = AnalyticsTracker.getInstance().mGaTracker.getSentHits().get(0);
        assertEquals("[Museums]", hit.get("&ec"));
        assertEquals("Louvre", hit.get("&ea"));
        // Analytics leaves out the blank label and the "4.5" value, but Localytics below still
        // records the value as text.
        assertFalse(hit.containsKey("&el"));
        assertFalse(hit.containsKey("&ev"));
        assertEquals("Item", hit.get("&cd"));
        List<Localytics.TaggedEvent> events = Localytics.getTaggedEvents();
        Localytics.TaggedEvent event = events.get(events.size() - 1);
        assertEquals("[Museums]", event.name);
        assertEquals("Louvre", event.attributes.get("action"));
        assertFalse(event.attributes.containsKey("label"));
        assertEquals("4.5", event.attributes.get("value"));
    }

    @Test
    public void referrerBroadcastReachesEnabledTrackers() {
        setup("[{\"name\":\"googleAnalytics\",\"key\":\"UA-1-1\",\"platform\":\"ANDROID\"},"
                + "{\"name\":\"localytics\",\"key\":\"lk\",\"platform\":\"ANDROID\"}]");
        // `nanoTime` makes the referrer unique, so an entry left from another test cannot satisfy
        // the checks.
        String referrer = "utm_source=test&utm_campaign=" + System.nanoTime();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(app.getPackageName());
        intent.putExtra("referrer", referrer);

        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receivers.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CampaignTrackingReceiver.getReceivedCampaigns().contains(referrer));
        assertTrue(Localytics.getReceivedReferrers().contains(referrer));
        // Adjust was not in this setup, so it must not receive the referrer.
        assertFalse(Adjust.getReceivedReferrers().contains(referrer));
    }

    @Test
    public void pushRegistrationIdReachesLocalytics() throws Exception {
        setup("[{\"name\":\"localytics\",\"key\":\"lk\",\"platform\":\"ANDROID\"}]");
        // The id is kept as it was before registration, to tell when registration has changed it.
        String before = Localytics.getPushRegistrationId();

        GcmUtilities.register(app);

        // Registration finishes off the main thread, so the test polls every 20 ms for up to 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (Localytics.getPushRegistrationId() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(Localytics.getPushRegistrationId());
        // The new id must differ from the one recorded before registering.
        assertFalse(Localytics.getPushRegistrationId().equals(before));
    }
}
