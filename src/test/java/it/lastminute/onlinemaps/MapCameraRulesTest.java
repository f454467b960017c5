/*
 * Hosts a SupportMapFragment in a Robolectric activity and checks where OnMapCameraBusiness puts
 * the GoogleMap camera. Each test calls the business object, then reads the map's camera position
 * and compares its target and zoom with values worked out from the input coordinates. Fitting
 * around places and itineraries is awaited through moveAndWait, while style centring is read
 * straight after the call.
 */
package it.lastminute.onlinemaps;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;
import it.lastminute.onlinemaps.business.OnMapCameraBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the online map's camera goes: around the places and itineraries shown, or on the map
 * style's region.
 */
@RunWith(RobolectricTestRunner.class)
public class MapCameraRulesTest {

    private final OnMapCameraBusiness camera = new OnMapCameraBusiness(new OnlineMapLatLngAdapter());
    private GoogleMap map;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getMapAsync(googleMap -> map = googleMap);
        // commitNow attaches the fragment at once, so getMapAsync can post its callback, and
        // idling the main looper runs that callback, so map is set before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraFitsPlacesAndItinerariesOrCentresOnASinglePlace() throws Exception {
        LMItineraryItem walk = new LMItineraryItem();
        walk.setPointList(new ArrayList<>(Arrays.asList(new LMPoiCoord(41.95, 12.40))));
        ArrayList<LMPoiItem> places = places(new LMPoiItem("a", "A", "41.89", "12.49"), new LMPoiItem("b", "B", "41.90", "12.45"));

        CameraPosition fitted = moveAndWait(() -> camera.correctCameraBounds(map, places, new ArrayList<>(Arrays.asList(walk)), 13));
        // The itinerary's point widens the bounds west and north of the places.
        assertEquals(12.445, fitted.target.longitude, 1e-6);
        // The latitudes 41.89 to 41.95 centre on 41.92, and the longitudes 12.40 to 12.49 centre
        // on 12.445.
        assertEquals(41.92, fitted.target.latitude, 1e-3);
        // The fit must zoom out below the requested 13 and still stay above 8.
        assertTrue("zoom " + fitted.zoom, fitted.zoom > 8 && fitted.zoom < 13);

        // With one place and null itineraries, the camera centres exactly on that place at the
        // requested zoom 13.
        CameraPosition single = moveAndWait(() -> camera.correctCameraBounds(map, places(places.get(0)), null, 13));
        assertEquals(41.89, single.target.latitude, 1e-9);
        assertEquals(12.49, single.target.longitude, 1e-9);
        assertEquals(13f, single.zoom, 0f);
    }

    @Test
    public void styleRegionWinsOverTheStylePoint() {
        String point = "\"latitude\":\"45.0\",\"longitude\":\"9.0\",\"zoom\":{\"@text\":\"15\"}";
        camera.centerMapFromStyle(LMMapStyle.Builder.build("{" + point
                + ",\"regionBounds\":{\"latNorth\":42.0,\"latSouth\":41.8,\"lonEast\":12.6,\"lonWest\":12.4}}"), map);
        // The region's centre is (12.4+12.6)/2 = 12.5 and (41.8+42.0)/2 = 41.9, so the style point
        // at 45.0, 9.0 is ignored.
        assertEquals(12.5, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(41.9, map.getCameraPosition().target.latitude, 1e-2);

        // Without regionBounds, the style's own point and its zoom of 15 are used.
        camera.centerMapFromStyle(LMMapStyle.Builder.build("{" + point + "}"), map);
        assertEquals(45.0, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(9.0, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    private static ArrayList<LMPoiItem> places(LMPoiItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Runs a move made in the background and returns the camera once it has changed. */
    private CameraPosition moveAndWait(Runnable move) throws InterruptedException {
        CameraPosition before = map.getCameraPosition();
        move.run();
        // Polls up to 200 times at 10 ms each, about two seconds, idling the main looper so posted
        // camera updates run. The comparison is by reference, so a move that never lands returns
        // the unchanged position after the limit.
        for (int i = 0; i < 200 && map.getCameraPosition() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map.getCameraPosition();
    }
}
