package it.lastminute.offlinemaps;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.map.offline.DownloadMapWifiCheckDialog;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.mapbox.vectormap.MapMarker;
import com.mapbox.vectormap.VectorMapView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import it.lastminute.offlinemaps.fragments.OfflineMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline map as the app reaches it with a mapbox entry in its add-ons: the map tab, the
 * download prompt it shows once, the Wi-Fi warning and the progress of the region download.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
    private static final String MAPBOX_ADDON = "[{\"name\":\"mapbox\",\"key\":\"k\",\"platform\":\"ANDROID\",\"properties\":["
            + "{\"name\":\"styleUrl1\",\"value\":\"fenlara\"},{\"name\":\"styleUrl2\",\"value\":\"rome\"},"
            + "{\"name\":\"zoomLevelMin\",\"value\":\"10\"},{\"name\":\"zoomLevelMax\",\"value\":\"15\"},"
            + "{\"name\":\"topLeftLat\",\"value\":\"41.93\"},{\"name\":\"topLeftLng\",\"value\":\"12.44\"},"
            + "{\"name\":\"bottomRightLat\",\"value\":\"41.86\"},{\"name\":\"bottomRightLng\",\"value\":\"12.52\"}]}]";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheSingletons() {
        // the add-on is a process-wide singleton: the other tests' maps are online
        ReflectionHelpers.setStaticField(OfflineMapAddon.class, "instance", null);
        // so is Picasso's, which the next test's application sets again
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @Test
    public void mapTabBuildsTheOfflineMapWithOneMarkerPerPlaceAndTheAddonStyle() {
        M2AMapActivity map = openMapTab(true);
        OfflineMapFragment fragment = offlineFragment(map);
        VectorMapView mapView = fragment.getView().findViewById(R.id.offline_mapview);
        waitFor(() -> {
            List<LMPoiItem> shownPlaces = ReflectionHelpers.getField(fragment, "poiList");
            return shownPlaces != null && !shownPlaces.isEmpty() && mapView.getMarkers().size() == shownPlaces.size();
        });
        List<LMPoiItem> places = ReflectionHelpers.getField(fragment, "poiList");
        Set<String> expected = new HashSet<>();
        for (LMPoiItem place : places) {
            expected.add(place.getTitle() + "@" + place.getLatitudeD() + "," + place.getLongitudeD());
        }
        Set<String> shown = new HashSet<>();
        for (MapMarker marker : mapView.getMarkers()) {
            shown.add(marker.getTitle() + "@" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(expected, shown);
        assertEquals("mapbox://styles/fenlara/rome", mapView.getStyleUrl());
        assertEquals(View.VISIBLE, map.findViewById(R.id.bt_map_centermap).getVisibility());
    }

    @Test
    public void downloadAcceptedOverWifiRunsToCompletionAndIsRemembered() {
        M2AMapActivity map = openMapTab(true);

        answerDownloadPrompt(map, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = progressDialog(map);
        assertTrue(progress.isShowing());

        waitFor(() -> M2APreferenceHelper.isOfflineMapDownloaded(app));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(app));
        assertEquals(View.GONE, map.findViewById(R.id.bt_download_region).getVisibility());
    }

    @Test
    public void withoutWifiTheWarningComesFirstAndItsDownloadButtonStartsTheDownload() {
        M2AMapActivity map = openMapTab(false);

        answerDownloadPrompt(map, DialogInterface.BUTTON_POSITIVE);
        assertNull(map.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        DownloadMapWifiCheckDialog warning = (DownloadMapWifiCheckDialog) map.getSupportFragmentManager().findFragmentByTag("wifialertdialog");
        assertTrue(warning.getDialog().isShowing());

        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(progressDialog(map).isShowing());
    }

    @Test
    public void stopCancelsTheDownloadAndBringsBackTheDownloadButton() throws Exception {
        M2AMapActivity map = openMapTab(true);
        answerDownloadPrompt(map, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = progressDialog(map);

        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // whatever the download thread had queued is dropped
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(progress.isShowing());
        assertFalse(M2APreferenceHelper.isOfflineMapDownloaded(app));
        assertEquals(View.VISIBLE, map.findViewById(R.id.bt_download_region).getVisibility());
    }

    /** Starts the app with the mapbox add-on, with or without Wi-Fi, and opens the map tab. */
    private M2AMapActivity openMapTab(boolean wifi) {
        MainActivity main = AppStarter.startMain().get();
        new M2AddonsAdapter().adaptAddonsJsonObListToM2AddonList(app, new AddonsJsonAdapter().adaptListFromJson(MAPBOX_ADDON));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));

        findTab(main.findViewById(R.id.tabbar), "Map").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (M2AMapActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private static OfflineMapFragment offlineFragment(M2AMapActivity map) {
        Fragment fragment = map.getSupportFragmentManager().findFragmentByTag("map");
        assertTrue("map fragment: " + fragment, fragment instanceof OfflineMapFragment);
        return (OfflineMapFragment) fragment;
    }

    /** The prompt the map shows by itself the first time, answered with the given button. */
    private static void answerDownloadPrompt(M2AMapActivity map, int button) {
        offlineFragment(map);
        DialogFragment prompt = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("OfflineDialogDownload");
        Dialog dialog = prompt.getDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProgressDialog progressDialog(M2AMapActivity map) {
        DialogFragment fragment = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("progressDialog");
        return (ProgressDialog) fragment.getDialog();
    }

    private static TabButton findTab(View view, String title) {
        if (view instanceof TabButton && title.equals(((TabButton) view).title)) {
            return (TabButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabButton found = findTab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
