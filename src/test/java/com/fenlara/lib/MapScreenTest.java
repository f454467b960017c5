/*
 * Drives the map screen through the real app start and checks what `GoogleMap` ends up showing.
 * Most tests open the map as a tab of `main`, or start it as a child through `startChildActivity`,
 * and then read the map through `mapOf`. Where the map takes its places from a list,
 * `rowTitles(main)` must run before the map tab opens, so that the list has loaded. Markers appear
 * asynchronously, so tests poll with `waitUntil` before asserting. The helpers find markers by
 * title and items by key, and they fail with an `AssertionError` when nothing matches.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import it.lastminute.onlinemaps.fragments.OnlineGMapsFragment;

import static com.fenlara.lib.testing.Screens.idle;
import static com.fenlara.lib.testing.Screens.openTab;
import static com.fenlara.lib.testing.Screens.rowTitles;
import static com.fenlara.lib.testing.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen from the app's own start: places and itineraries of a category, the info window,
 * the map type, the category picker and the one-time help popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private MainActivity main;

    @Before
    public void start() {
        // `startMain()` returns a controller, and `get()` takes the activity it has already
        // started.
        main = AppStarter.startMain().get();
    }

    @Test
    public void categoryMapShowsOneMarkerPerPlaceAndALinePerItinerary() {
        // Opening the list tab first gives the test the same places that the map later reads, so
        // it can compare the two.
        GenericListActivity museums = (GenericListActivity) openTab(main, "Museums");
        rowTitles(main); // the map takes the places of the list once it has loaded
        GoogleMap map = mapOf((M2AMapActivity) openTab(main, "Map"));

        List<BaseItem> places = museums.getList().get();
        // The marker count is compared with the list size because the markers arrive after the map
        // tab opens, not in the same turn.
        waitUntil(() -> map.getMarkers().size() == places.size());
        for (BaseItem place : places) {
            // `markerTitled` throws when no marker has this title, so every place must have a
            // marker with exactly its title.
            Marker marker = markerTitled(map, place.title);
            assertEquals(place.latitude, marker.getPosition().latitude, 1e-9);
            assertEquals(place.longitude, marker.getPosition().longitude, 1e-9);
            assertNotNull(marker.getIcon());
        }
        // There is one polyline for each itinerary of the list. Reading `get(0)` next assumes at
        // least one itinerary exists, and a line needs two or more points.
        assertEquals(museums.getItineraries().size(), map.getPolylines().size());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);
    }

    @Test
    public void tapOnMarkerKeepsTheZoomAndItsInfoWindowOpensThatItem() {
        // A search for "al" fills the list with both unrated and rated items, so the info window
        // can be seen in both states.
        main.doSearch("al"); // finds unrated events and rated museums
        rowTitles(main); // the map takes the places of the list once it has loaded
        GoogleMap map = mapOf((M2AMapActivity) openTab(main, "Map"));
        // Six of the rows found have a place, and only those get markers.
        waitUntil(() -> map.getMarkers().size() == 6); // the places among the rows found
        // The zoom is read before any tap, so the test can later check that tapping a marker moves
        // the camera without zooming.
        float zoom = map.getCameraPosition().zoom;

        map.tapMarker(markerTitled(map, "Tiber Summer Festival"));
        // The rating view is hidden with `INVISIBLE`, not `GONE`, for an item without a rating,
        // such as this event.
        assertEquals(View.INVISIBLE, map.getInfoWindowView().findViewById(R.id.rating).getVisibility());
        Marker gallery = markerTitled(map, "Borghese Gallery");
        map.tapMarker(gallery);
        View window = map.getInfoWindowView();
        assertEquals("Borghese Gallery", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.rating).getVisibility());
        // The camera is centred on the tapped marker, and the zoom must match the earlier value
        // exactly (delta 0).
        assertEquals(gallery.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(zoom, map.getCameraPosition().zoom, 0f);

        ((View) window.getParent()).performClick();
        // Clicking the info window's parent opens the item as a new current child of `main`, which
        // happens asynchronously, so the test waits for it.
        waitUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof ItemTabActivity);
        assertEquals("borghese_gallery", ((ItemTabActivity) main.getLocalActivityManager().getCurrentActivity()).getItem().key);
    }

    @Test
    public void mapTypeButtonSwitchesToSatellite() {
        // The map type starts as normal, so the later assertion shows that the button changed it.
        M2AMapActivity mapActivity = (M2AMapActivity) openTab(main, "Map");
        GoogleMap map = mapOf(mapActivity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        mapActivity.findViewById(R.id.typebtn).performClick();
        idle();
        // The type chooser is a dialog fragment added under the tag "alertDialog". Its list offers
        // satellite as the second entry (index 1).
        DialogFragment chooser = (DialogFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("alertDialog");
        ListView types = ((AlertDialog) chooser.getDialog()).getListView();
        assertEquals(getString(R.string.map_type_satellite), types.getAdapter().getItem(1));
        // `performItemClick` on index 1 picks satellite. After `idle`, the map type has changed
        // and the chooser is no longer added.
        types.performItemClick(types, 1, 1);
        idle();

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(chooser.isAdded());
    }

    @Test
    public void pickerOkReloadsTheMapWithTheChosenCategoriesAndFavourites() {
        // Colosseum is marked as a favourite, so it should appear on the map even though it is not
        // in the categories chosen below.
        DataAdapter.getInstance(main).setFave("colosseum", true);
        openTab(main, "Museums");
        rowTitles(main); // the map takes the places of the list once it has loaded
        M2AMapActivity mapActivity = (M2AMapActivity) openTab(main, "Map");
        GoogleMap map = mapOf(mapActivity);
        waitUntil(() -> !map.getMarkers().isEmpty());

        // The right button starts the category picker for a result, which the shadow records
        // instead of launching.
        mapActivity.findViewById(R.id.button_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mapActivity).getNextStartedActivityForResult();
        assertEquals(CategoryPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built by hand from the recorded intent, because Robolectric only records
        // the start.
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, request.intent).setup().get();
        ListView rows = picker.getListView();
        waitUntil(() -> rows.getAdapter() != null);
        // After `choose`, only these two rows are checked, and every other row is cleared.
        choose(rows, "Squares and fountains", getString(R.string.tabbar_favourites));
        picker.findViewById(R.id.okbtn).performClick();

        // The picker's result is delivered by hand below. `dispatchActivityResult` is given the
        // current child's id, so the group passes the result to the map activity.
        assertEquals(CategoryPickerActivity.RESULT_OK, shadowOf(picker).getResultCode());
        // The system hands a child's result to its group with the child's id; the group passes it on.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, main.getLocalActivityManager().getCurrentId()),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
                ClassParameter.from(ComponentCaller.class, null),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        // The result is three markers: the two places of the chosen square category plus the
        // favourite Colosseum.
        waitUntil(() -> map.getMarkers().size() == 3);
        assertTitles(map, "Piazza Navona", "Trevi Fountain", "Colosseum");
        // A favourite uses the favourite drawable as its icon, while an ordinary place like Trevi
        // Fountain has a resource id of 0 here.
        assertEquals(it.lastminute.onlinemaps.R.drawable.icon_favorite, markerTitled(map, "Colosseum").getIcon().getResourceId());
        assertEquals(0, markerTitled(map, "Trevi Fountain").getIcon().getResourceId());
    }

    @Test
    public void mapStartedAloneOpensNoItemAndNoArViewWithoutItsHost() {
        DataAdapter data = DataAdapter.getInstance(main);
        // The map is built as an activity of its own, not inside the tab group of `main`, so it
        // has no host to open items or other screens in.
        Intent intent = M2AMapActivity.buildIntent(main, new ArrayList<>(data.getList(data.getCategory("museums")).get()), null, null);
        M2AMapActivity alone = Robolectric.buildActivity(M2AMapActivity.class, intent).setup().get();
        GoogleMap map = mapOf(alone);
        waitUntil(() -> !map.getMarkers().isEmpty());

        // Tapping a marker and then its info window would open an item if the map had a host.
        map.tapMarker(map.getMarkers().get(0));
        ((View) map.getInfoWindowView().getParent()).performClick();
        // the item is read on the tasks' serial executor: once a later task runs, its result is posted
        AtomicBoolean read = new AtomicBoolean();
        // Tasks on `SERIAL_EXECUTOR` run one after another. Once this flag is set, the item read
        // queued before it has finished and posted its result.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> read.set(true));
        waitUntil(read::get);
        // The left alternative button is pressed after the item read has settled, so any activity
        // it would start is visible to the assertion below.
        alone.findViewById(R.id.button_left_alt).performClick();
        idle();

        // Neither the info window nor the button started an activity, and the map stayed open.
        assertNull(shadowOf(alone).getNextStartedActivity());
        assertFalse(alone.isFinishing());
    }

    @Test
    public void helpPopupShowsOnceUntilGotIt() {
        M2AMapActivity first = (M2AMapActivity) openTab(main, "Map");
        // On the first visit, the help popup is shown as a dialog fragment tagged
        // "map_infos_dialog", with three rows.
        DialogFragment help = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("map_infos_dialog");
        AlertDialog dialog = (AlertDialog) help.getDialog();
        ListView rows = dialog.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.button_left_alt).getVisibility());

        // The positive button stores in preferences that the popup was shown. The next map screen
        // reads that flag.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(M2APreferenceHelper.isMapInfosDialogAlreadyShown(main));

        openTab(main, "Home");
        // Switching to Home and back creates a new map activity. The identity check makes sure the
        // missing dialog is judged on that new instance.
        M2AMapActivity second = (M2AMapActivity) openTab(main, "Map");
        assertTrue(second != first);
        assertNull(second.getSupportFragmentManager().findFragmentByTag("map_infos_dialog"));
    }

    @Test
    public void selectedItemPutsTheCameraOnItAndOnlyPlacesAndFavouritesAreKept() {
        DataAdapter data = DataAdapter.getInstance(main);
        BaseItem colosseum = itemOf(data.getList(data.getCategory("museums")), "colosseum");
        BaseItem noPlace = itemOf(data.getList(data.getCategory("museums")), "vatican_museums");
        // A place at latitude and longitude 0.0 counts as having no position, so the map leaves it
        // out.
        noPlace.latitude = 0.0;
        noPlace.longitude = 0.0;
        // Trevi Fountain is not in the list passed to the map, but it is in the favourites extra,
        // so it should still get a marker.
        data.setFave("trevi_fountain", true);
        Intent intent = M2AMapActivity.buildIntent(main, new ArrayList<>(Arrays.asList(colosseum, noPlace)), null, null)
                .putExtra(M2AMapActivity.EXTRA_FAVOURITES, data.getFaves());
        // The map runs as a child of `main` under the id "offlineMaps", and is then read back as
        // the current child.
        main.startChildActivity("offlineMaps", intent, false);
        idle();
        M2AMapActivity mapActivity = (M2AMapActivity) main.getLocalActivityManager().getCurrentActivity();
        GoogleMap map = mapOf(mapActivity);

        waitUntil(() -> !map.getMarkers().isEmpty());
        // Only Colosseum and the favourite are shown, and the item at 0,0 is dropped.
        assertTitles(map, "Colosseum", "Trevi Fountain");
        assertEquals(it.lastminute.onlinemaps.R.drawable.icon_favorite, markerTitled(map, "Trevi Fountain").getIcon().getResourceId());

        OnlineGMapsFragment fragment = (OnlineGMapsFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("map");
        ArrayList<LMPoiItem> pois = new ArrayList<>(LMPoiItemAdapter.buildPoiItemListFromBaseItemList(Arrays.asList(colosseum)));
        // Passing "colosseum" as the selected key makes `refreshData` centre the camera on that
        // item, at the zoom level for a selected item.
        fragment.refreshData(new LMMapDatas(pois, null, "colosseum"), true, null);
        assertEquals(colosseum.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(colosseum.longitude, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(LMMapControllerFragment.MAP_ZOOM_SELECTED_ITEM_LEVEL, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void mapOpensWithATruncatedStyleAndARefreshBeforeTheMapIsReady() {
        DataAdapter data = DataAdapter.getInstance(main);
        BaseItem colosseum = itemOf(data.getList(data.getCategory("museums")), "colosseum");
        // The style JSON passed as the third argument lacks its final closing brace, so parsing it
        // must not stop the markers from loading.
        main.startChildActivity("offlineMaps", M2AMapActivity.buildIntent(main, new ArrayList<>(Arrays.asList(colosseum)),
                null, "{\"latitude\":\"41.9\",\"longitude\":\"12.5\",\"zoom\":{\"@text\":\"13\"}"), false);
        M2AMapActivity mapActivity = (M2AMapActivity) main.getLocalActivityManager().getCurrentActivity();
        OnlineGMapsFragment fragment = (OnlineGMapsFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("map");

        // A refresh with an empty list is sent while the map is not yet ready, so it must be held
        // or dropped without failing.
        fragment.refreshPOIs(new ArrayList<>(), false, null); // the map comes on the looper's next turn
        // background tasks one after another, so the style is parsed before the markers come
        ExecutorService worker = Executors.newSingleThreadExecutor();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Background tasks started from here on run one by one on a single worker. A
        // `RuntimeException` in any of them is recorded instead of being lost on that thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> worker.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                crashes.add(e);
            }
        }));
        // `mapOf` idles the looper, which makes the map ready and sets off the tasks that parse
        // the style and place the markers.
        GoogleMap map = mapOf(mapActivity);
        waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals("Colosseum", map.getMarkers().get(0).getTitle());
        // An empty list means no background task threw while the style was parsed or the markers
        // were placed.
        assertEquals(new ArrayList<Throwable>(), crashes);
        worker.shutdown();
    }

    @Test
    public void infoWindowOpensItsPlaceBesideAnUntitledOneAtTheSamePosition() {
        DataAdapter data = DataAdapter.getInstance(main);
        BaseItem colosseum = itemOf(data.getList(data.getCategory("museums")), "colosseum");
        BaseItem untitled = itemOf(data.getList(data.getCategory("museums")), "vatican_museums");
        // The untitled item is given Colosseum's position, so two markers overlap. It comes first
        // in the list, so a lookup by position alone would find it.
        untitled.title = null;
        untitled.latitude = colosseum.latitude;
        untitled.longitude = colosseum.longitude;
        main.startChildActivity("offlineMaps", M2AMapActivity.buildIntent(main, new ArrayList<>(Arrays.asList(untitled, colosseum)), null, null), false);
        idle();
        GoogleMap map = mapOf((M2AMapActivity) main.getLocalActivityManager().getCurrentActivity());
        waitUntil(() -> map.getMarkers().size() == 2);

        // The Colosseum marker is found by title. Opening its info window must open Colosseum, not
        // the untitled item at the same spot.
        map.tapMarker(markerTitled(map, "Colosseum"));
        ((View) map.getInfoWindowView().getParent()).performClick();
        waitUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof ItemTabActivity);
        assertEquals("colosseum", ((ItemTabActivity) main.getLocalActivityManager().getCurrentActivity()).getItem().key);
    }

    @Test
    public void placesKeepTheirPopupImageThroughTheMapsSavedState() {
        DataAdapter data = DataAdapter.getInstance(main);
        BaseItem colosseum = itemOf(data.getList(data.getCategory("museums")), "colosseum");
        ArrayList<LMPoiItem> pois = new ArrayList<>(LMPoiItemAdapter.buildPoiItemListFromBaseItemList(Arrays.asList(colosseum)));
        // The item has a popup image before it is stored, so the comparison after the round trip
        // is meaningful.
        assertNotNull(pois.get(0).getPopupImage());
        Bundle args = OnlineGMapsFragment.newInstance(pois, null, null).getArguments();

        Parcel parcel = Parcel.obtain(); // as the system keeps a fragment's arguments
        // Writing the arguments to a `Parcel` and reading them back copies what happens when the
        // system saves and restores a fragment.
        args.writeToParcel(parcel, 0);
        // The read position must be reset to 0 before reading, or `readBundle` would start at the
        // end of what was written.
        parcel.setDataPosition(0);
        // `LMPoiItem`'s class loader is passed so the bundle can create the items when they are
        // read.
        Bundle restored = parcel.readBundle(LMPoiItem.class.getClassLoader());
        parcel.recycle();
        LMPoiItem poi = restored.<LMPoiItem>getParcelableArrayList("arg_pois").get(0);
        assertEquals(pois.get(0).getPopupImage(), poi.getPopupImage());
        assertEquals("Colosseum", poi.getTitle());
    }

    /**
     * Returns the `GoogleMap` behind the fragment tagged "map". The first `idle` lets the
     * fragments attach. `getMapAsync` delivers the map through a callback, which the one-element
     * array can capture. The second `idle` lets that callback run. If the callback has not run by
     * then, the result is null.
     */
    private static GoogleMap mapOf(M2AMapActivity activity) {
        idle();
        OnlineGMapsFragment fragment = (OnlineGMapsFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager()
                .findFragmentById(it.lastminute.onlinemaps.R.id.mapview);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    /** Sets each named row checked and every other row unchecked, as taps on the rows would. */
    private static void choose(ListView rows, String... titles) {
        // A row is clicked only when its checked state differs from the wanted one, because each
        // click toggles it. A wanted unchecked row becomes checked, and a checked unwanted row
        // becomes unchecked.
        List<String> wanted = Arrays.asList(titles);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            boolean want = wanted.contains(((BaseItem) rows.getAdapter().getItem(i)).title);
            if (rows.isItemChecked(i) != want) {
                rows.performItemClick(rows, i, rows.getAdapter().getItemId(i));
            }
        }
    }

    /**
     * Returns the first marker whose title equals the given one. Calling `equals` on the argument
     * means markers with a null title never match, so it passes over untitled markers. If nothing
     * matches, it throws `AssertionError`, so the test fails.
     */
    private static Marker markerTitled(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Compares titles as a set, so order does not matter. The count check afterwards catches
     * duplicates. For example, expected {A, B} against markers A, A, B gives equal sets, but 3 is
     * not 2, so it fails.
     */
    private static void assertTitles(GoogleMap map, String... titles) {
        // markers come as their icons load
        waitUntil(() -> map.getMarkers().size() >= titles.length);
        Set<String> shown = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            shown.add(marker.getTitle());
        }
        assertEquals(new HashSet<>(Arrays.asList(titles)), shown);
        assertEquals(titles.length, map.getMarkers().size());
    }

    /**
     * Scans the list in order and returns the first item with the given key. It fails the test if
     * no item has that key.
     */
    private static BaseItem itemOf(BaseItemList list, String key) {
        for (BaseItem item : list) {
            if (key.equals(item.key)) {
                return item;
            }
        }
        throw new AssertionError("no item " + key);
    }

    /**
     * Looks up the string through `main`, so the test compares against the same resources the
     * screens use.
     */
    private String getString(int id) {
        return main.getString(id);
    }
}
