/*
 * Tests the offline map as reached from the main screen's Map tab once the add-on list holds a
 * mapbox entry. Before each test, AppStarter.startMain runs a full start and the add-on JSON is
 * adapted into the app's add-on list. After each test, the OfflineMapAddon singleton is cleared.
 * Each test opens the Map tab with Wi-Fi connected or not, then checks markers and lines, or
 * accepts the download prompt. It then follows the progress dialog, the Wi-Fi warning and the
 * stored preferences.
 */
package it.lastminute.offlinemaps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.mapbox.vectormap.MapMarker;
import com.mapbox.vectormap.VectorMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import it.lastminute.offlinemaps.fragments.OfflineMapFragment;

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
 * The offline map as the app reaches it with a mapbox entry among its add-ons: the map tab, the
 * download prompt it shows the first time, the Wi-Fi warning and the region download.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
    /**
     * styleUrl1 and styleUrl2 become the two path parts of the style URL checked below. The bounds
     * give the centre that the centring test checks: (41.93 + 41.86) / 2 = 41.895 latitude and
     * (12.44 + 12.52) / 2 = 12.48 longitude.
     */
    private static final String MAPBOX_ADDON = "[{\"name\":\"mapbox\",\"key\":\"k\",\"platform\":\"ANDROID\",\"properties\":["
            + "{\"name\":\"styleUrl1\",\"value\":\"fenlara\"},{\"name\":\"styleUrl2\",\"value\":\"rome\"},"
            + "{\"name\":\"zoomLevelMin\",\"value\":\"10\"},{\"name\":\"zoomLevelMax\",\"value\":\"15\"},"
            + "{\"name\":\"topLeftLat\",\"value\":\"41.93\"},{\"name\":\"topLeftLng\",\"value\":\"12.44\"},"
            + "{\"name\":\"bottomRightLat\",\"value\":\"41.86\"},{\"name\":\"bottomRightLng\",\"value\":\"12.52\"}]}]";

    private MainActivity main;

    /** The app started, then the add-on list read with a mapbox entry, as the splash reads addons.json. */
    @Before
    public void startWithMapboxAddon() {
        main = AppStarter.startMain().get();
        // Reads the add-on list the way the splash reads addons.json, so the map tab builds its
        // offline map from this entry.
        new M2AddonsAdapter().adaptAddonsJsonObListToM2AddonList(main.getApplication(),
                new AddonsJsonAdapter().adaptListFromJson(MAPBOX_ADDON));
    }

    /**
     * Clearing the singleton lets the next test's add-on list build a new one.
     */
    @After
    public void forgetSingletons() {
        // the add-on singleton outlives the test in this sandbox
        ReflectionHelpers.setStaticField(OfflineMapAddon.class, "instance", null);
    }

    @Test
    public void mapTabShowsThePlacesAndItinerariesOnTheOfflineMapAndCentresOnTheRegion() {
        GenericListActivity museums = (GenericListActivity) openTab(main, "Museums");
        // rowTitles waits until the list has rows, so getList below already holds the places the
        // map shows.
        rowTitles(main); // the map takes the places of the list once it has loaded
        M2AMapActivity mapActivity = openMap(true);
        VectorMapView map = offlineFragment(mapActivity).getView().findViewById(R.id.offline_mapview);

        List<BaseItem> places = museums.getList().get();
        // waitUntil runs only due tasks, without moving the looper clock, until there is one
        // marker per place.
        waitUntil(() -> map.getMarkers().size() == places.size());
        // Markers are compared as title@latitude,longitude sets, so their order does not matter.
        Set<String> expected = new HashSet<>();
        for (BaseItem place : places) {
            expected.add(place.title + "@" + place.latitude + "," + place.longitude);
        }
        Set<String> shown = new HashSet<>();
        for (MapMarker marker : map.getMarkers()) {
            shown.add(marker.getTitle() + "@" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(expected, shown);
        // One line per itinerary of the Museums list.
        assertEquals(museums.getItineraries().size(), map.getLines().size());
        assertEquals("mapbox://styles/fenlara/rome", map.getStyleUrl());

        // The centre button moves the camera to the middle of the add-on bounds, within 0.01
        // degrees.
        mapActivity.findViewById(R.id.bt_map_centermap).performClick();
        assertEquals(41.895, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(12.48, map.getCameraPosition().target.longitude, 0.01);
    }

    @Test
    public void downloadAcceptedOverWifiRunsToCompletionAndIsRemembered() {
        M2AMapActivity mapActivity = openMap(true);

        answerDownloadPrompt(mapActivity);
        // The progress dialog is already showing, because answerDownloadPrompt stops as soon as it
        // appears.
        ProgressDialog progress = progressDialog(mapActivity);
        assertTrue(progress.isShowing());

        // The stored downloaded flag marks the end of the download.
        waitUntil(() -> M2APreferenceHelper.isOfflineMapDownloaded(main));
        // When finished, the dialog is at 100, dismissed, and the popup-shown flag is stored.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(M2APreferenceHelper.isOfflineMapDownloadPopupShowed(main));
        // The region download button is hidden once the map is stored.
        assertEquals(View.GONE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
    }

    @Test
    public void withoutWifiTheWarningComesFirstAndItsDownloadButtonDownloads() {
        M2AMapActivity mapActivity = openMap(false);

        answerDownloadPrompt(mapActivity);
        // Without Wi-Fi, the warning shows and no progress dialog yet.
        assertNull(mapActivity.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        DialogFragment warning = (DialogFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("wifialertdialog");
        assertTrue(warning.getDialog().isShowing());

        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks that the warning's download button posted.
        idle();

        // The download now starts and shows its progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil(() -> M2APreferenceHelper.isOfflineMapDownloaded(main));
    }

    @Test
    public void stopCancelsTheDownloadAndBringsBackTheDownloadButton() throws Exception {
        M2AMapActivity mapActivity = openMap(true);
        answerDownloadPrompt(mapActivity);
        ProgressDialog progress = progressDialog(mapActivity);

        // The negative button stops the download.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // longer than the whole region's 115 tiles would take
        Thread.sleep(1500);
        // Runs whatever the stopped download posted while the test slept.
        idle();

        // Stopping dismisses the dialog, stores no downloaded flag and shows the region download
        // button again.
        assertFalse(progress.isShowing());
        assertFalse(M2APreferenceHelper.isOfflineMapDownloaded(main));
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.bt_download_region).getVisibility());
    }

    /** The map tab, with the device on Wi-Fi or not. */
    private M2AMapActivity openMap(boolean wifi) {
        // The Wi-Fi state is set on the connectivity shadow before the tab opens, so the map sees
        // the chosen state.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return (M2AMapActivity) openTab(main, "Map");
    }

    private static OfflineMapFragment offlineFragment(M2AMapActivity mapActivity) {
        // The map screen must hold its map as an OfflineMapFragment under the tag "map"; the
        // message names what was found instead.
        Fragment fragment = mapActivity.getSupportFragmentManager().findFragmentByTag("map");
        assertTrue("map fragment: " + fragment, fragment instanceof OfflineMapFragment);
        return (OfflineMapFragment) fragment;
    }

    /**
     * "Download" in the prompt the offline map shows by itself the first time; the main looper is
     * run only until the download (or the Wi-Fi warning) shows, so the download is still under way.
     */
    private static void answerDownloadPrompt(M2AMapActivity mapActivity) {
        // Fails first if the map fragment is not the offline one.
        offlineFragment(mapActivity);
        FragmentManager fragments = mapActivity.getSupportFragmentManager();
        DialogFragment prompt = (DialogFragment) fragments.findFragmentByTag("OfflineDialogDownload");
        assertTrue(prompt.getDialog().isShowing());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one task at a time, at most 100, stopping at whichever of the two dialogs appears;
        // if neither appears, the later lookups fail.
        for (int task = 0; task < 100 && fragments.findFragmentByTag("progressDialog") == null
                && fragments.findFragmentByTag("wifialertdialog") == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static ProgressDialog progressDialog(M2AMapActivity mapActivity) {
        // The fragment tagged "progressDialog" must exist; its dialog is a ProgressDialog.
        DialogFragment fragment = (DialogFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("progressDialog");
        return (ProgressDialog) fragment.getDialog();
    }
}
