/*
 * Drives the AR screen through the app's own navigation under Robolectric. The main activity opens
 * the Museums tab and then the Map tab, whose AR button starts EvvivoMainActivity as the current
 * activity of the main activity's local activity manager. The world page is the WebView inside the
 * view with id architectView. Tests report its loading as finished through its WebViewClient and
 * read what the activity sends it from the last evaluated JavaScript. They play the page's replies
 * through the bridge registered under ArchitectView.BRIDGE_NAME. Permissions and OpenGL ES 2 are
 * set before each test, and openArFromMap adds the sensor features before opening the screen.
 */
package com.fenlara.lib.evvivo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.wikitudelib.EvvivoConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.fenlara.lib.testing.Screens.idle;
import static com.fenlara.lib.testing.Screens.openTab;
import static com.fenlara.lib.testing.Screens.rowTitles;
import static com.fenlara.lib.testing.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR view of the places, reached as the app reaches it: a category's map, then the AR button. The world
 * page is the AR stand-in's WebView; its messages are sent through the view's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {
    /**
     * Every script handing places to the page starts with this text; placesHandedTo waits for it
     * and strips it.
     */
    private static final String LOAD_POIS = "World.loadPoisFromJsonData(";
    /**
     * The full set of features openArFromMap registers; the compatibility test shows that the
     * compass is required.
     */
    private static final String[] AR_FEATURES = {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE,
            PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The user has granted what the AR view asks for; the device runs OpenGL ES 2. */
    @Before
    public void grantArPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reports version
        // 2.0.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    @Test
    public void arButtonOnMapOpensArViewThatHandsTheWorldOnePlacePerEntry() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        EvvivoMainActivity ar = openArFromMap(main);
        WebView world = worldOf(ar);
        // the AR view takes the screen below the top bar
        assertTrue(ar.findViewById(R.id.architectView).getHeight() > ar.findViewById(R.id.topbar).getHeight());
        // The world is loaded from the app's assets.
        assertEquals("file:///android_asset/" + EvvivoConstants.WORLD_URL, shadowOf(world).getLastLoadedUrl());

        // A progress dialog stays up from the opening of the screen until the world reports back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        pageFinishes(world);
        // the world-loaded callback ends the wait
        assertFalse(progress.isShowing());

        // Entries must follow the order of the places in the activity's pois_list extra, and
        // coordinates are compared as String.valueOf of the doubles.
        JSONArray entries = placesHandedTo(world);
        BaseItemList places = placesOf(ar);
        assertEquals(places.size(), entries.length());
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            BaseItem place = places.get(i);
            assertEquals(place.key, entry.getString("myId"));
            assertEquals(place.title, entry.getString("title"));
            assertEquals(String.valueOf(place.latitude), entry.getString("latitude"));
            assertEquals(String.valueOf(place.longitude), entry.getString("longitude"));
            assertTrue(entry.getString("image"), entry.getString("image").matches("(file|http)://.+"));
        }
    }

    @Test
    public void tappedPlaceInTheWorldOpensItsItem() {
        MainActivity main = AppStarter.startMain().get();
        EvvivoMainActivity ar = openArFromMap(main);
        String key = placesOf(ar).get(0).key;

        // The page reports a tapped place by sending its key as myId.
        worldSends(ar, "{\"myId\":\"" + key + "\"}");

        // The item opens inside the main activity under its own key as the activity id.
        assertEquals(key, main.getLocalActivityManager().getCurrentId());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ItemTabActivity);
    }

    @Test
    public void loadedPoisFromTheWorldHidesTheProgress() {
        EvvivoMainActivity ar = openArFromMap(AppStarter.startMain().get());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // A loaded_pois message also closes the progress dialog, with no page-finished callback
        // needed.
        worldSends(ar, "{\"loaded_pois\":\"4\"}");

        assertFalse(progress.isShowing());
    }

    @Test
    public void categoryChosenInArReloadsThePlaces() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        EvvivoMainActivity ar = openArFromMap(main);
        WebView world = worldOf(ar);
        // Waiting for the first hand-over means that the later placesHandedTo call reads the
        // reload and not the initial load.
        pageFinishes(world);
        placesHandedTo(world);

        // The picker is recorded as started by the main activity, which hosts the AR view.
        ar.findViewById(R.id.button_right).performClick();
        Intent pick = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(CategoryPickerActivity.class.getName(), pick.getComponent().getClassName());
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        // The picker fills its list in the background, so the rows are read only once an adapter
        // is set.
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // as taps on the rows: only this category stays chosen
            boolean wanted = "Squares and fountains".equals(((BaseItem) list.getAdapter().getItem(i)).title);
            // A row is clicked only when its checked state is wrong, because a click toggles it.
            if (list.isItemChecked(i) != wanted) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
            }
        }
        picker.findViewById(R.id.okbtn).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        BaseItemList chosen = (BaseItemList) pickerShadow.getResultIntent().getSerializableExtra("arg_pois");

        // Delivering the picker's result to the AR activity triggers the reload checked below.
        shadowOf(ar).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        // Old markers are cleared before the new places are sent.
        assertEquals("World.removeMarker();", shadowOf(world).getLastEvaluatedJavascript());
        JSONArray entries = placesHandedTo(world);
        Set<String> expected = new HashSet<>();
        for (BaseItem place : chosen) {
            expected.add(place.key);
        }
        Set<String> handed = new HashSet<>();
        for (int i = 0; i < entries.length(); i++) {
            handed.add(entries.getJSONObject(i).getString("myId"));
        }
        // Guards against two empty sets passing the equality check.
        assertFalse(expected.isEmpty());
        assertEquals(expected, handed);
    }

    @Test
    public void tappedFavouriteChosenInArOpensItsItem() {
        MainActivity main = AppStarter.startMain().get();
        DataAdapter.getInstance(main).setFave("trevi_fountain", true); // not among the museums shown first
        EvvivoMainActivity ar = openArFromMap(main);

        ar.findViewById(R.id.button_right).performClick();
        Intent pick = shadowOf((Activity) main).getNextStartedActivity();
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // as taps on the rows: only the favourites stay chosen
            boolean wanted = ((BaseItem) list.getAdapter().getItem(i)).type == BaseItem.TYPE_FAVOURITE;
            if (list.isItemChecked(i) != wanted) {
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
            }
        }
        picker.findViewById(R.id.okbtn).performClick();
        shadowOf(ar).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        worldSends(ar, "{\"myId\":\"trevi_fountain\"}");

        assertEquals("trevi_fountain", main.getLocalActivityManager().getCurrentId());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ItemTabActivity);
    }

    @Test
    public void deviceWithoutCompassIsRefusedAndOneWithAllSensorsOpensTheSampleWorld() {
        // Every AR feature except the compass is registered here.
        deviceWith(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE,
                PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        EvvivoTestActivity sample = Robolectric.buildActivity(EvvivoTestActivity.class).setup().get();

        sample.findViewById(R.id.button).performClick();

        // The missing compass must stop the launch and show the incompatibility message instead.
        assertNull(shadowOf(sample).getNextStartedActivity());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.warn_device_not_compatible_msg),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // Features added through the shadow package manager persist, so adding the compass
        // completes the set.
        deviceWith(PackageManager.FEATURE_SENSOR_COMPASS);
        sample.findViewById(R.id.button).performClick();

        Intent started = shadowOf(sample).getNextStartedActivity();
        assertEquals(EvvivoMainActivity.class.getName(), started.getComponent().getClassName());
        // The sample screen passes its own sample places, not stored ones, as the pois_json_list
        // extra.
        assertTrue(started.getStringExtra("pois_json_list").contains("\"title\": \"POI#1\""));
    }

    /** The map of a category's places (the map tab after the category tab), then its AR button. */
    private EvvivoMainActivity openArFromMap(MainActivity main) {
        // The features are registered first, as the screen is refused on a device without all of
        // them.
        deviceWith(AR_FEATURES);
        openTab(main, "Museums");
        // the map takes the places of the list shown before it, once that list has loaded
        rowTitles(main);
        M2AMapActivity map = (M2AMapActivity) openTab(main, "Map");
        // The map keeps its places in a private pair; the AR button is pressed only once the
        // pair's second part holds places, read through reflection.
        waitUntil(() -> {
            androidx.core.util.Pair<?, ?> places = ReflectionHelpers.getField(map, "poiItemsPairList");
            return places.second != null && !((List<?>) places.second).isEmpty();
        });

        // button_left_alt is the map's AR button; idle runs the start of the new activity.
        map.findViewById(R.id.button_left_alt).performClick();
        idle();

        Activity current = main.getLocalActivityManager().getCurrentActivity();
        assertTrue("AR view not opened: " + current, current instanceof EvvivoMainActivity);
        return (EvvivoMainActivity) current;
    }

    /**
     * Each name becomes a system feature of the package manager.
     */
    private void deviceWith(String... features) {
        for (String name : features) {
            FeatureInfo feature = new FeatureInfo();
            feature.name = name;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
        }
    }

    private static BaseItemList placesOf(EvvivoMainActivity ar) {
        return (BaseItemList) ar.getIntent().getSerializableExtra("pois_list");
    }

    /**
     * Returns the first WebView child of architectView; the test fails if there is none.
     */
    private static WebView worldOf(EvvivoMainActivity ar) {
        ViewGroup architectView = ar.findViewById(R.id.architectView);
        for (int i = 0; i < architectView.getChildCount(); i++) {
            if (architectView.getChildAt(i) instanceof WebView) {
                return (WebView) architectView.getChildAt(i);
            }
        }
        throw new AssertionError("no world page in the AR view");
    }

    /** The WebView reporting the world page as loaded. */
    private static void pageFinishes(WebView world) {
        // Passes the last loaded URL, as the WebView itself would.
        shadowOf(world).getWebViewClient().onPageFinished(world, shadowOf(world).getLastLoadedUrl());
    }

    /** The page posting a message through the view's bridge. */
    private static void worldSends(EvvivoMainActivity ar, String json) {
        ShadowWebView world = shadowOf(worldOf(ar));
        ((ArchitectView.Bridge) world.getJavascriptInterface(ArchitectView.BRIDGE_NAME)).sendJSONObject(json);
        idle();
    }

    /** Waits for the places' JSON (built in the background) to reach the page; returns it. */
    private static JSONArray placesHandedTo(WebView world) throws Exception {
        // String.valueOf turns a missing script into "null", so the wait just continues instead of
        // throwing.
        ShadowWebView shadow = shadowOf(world);
        waitUntil(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith(LOAD_POIS));
        String script = shadow.getLastEvaluatedJavascript();
        // Cutting at the last ");" removes only the closing call, so a ");" inside the place data
        // cannot end the array early.
        return new JSONArray(script.substring(LOAD_POIS.length(), script.lastIndexOf(");")));
    }
}
