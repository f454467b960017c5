/*
 * Builds the offline map's camera moves and applies them with animateCamera. Three builders cover
 * a point with a zoom, a point at the current zoom, and a box with LATLNG_BOUNDS_PADDING. The
 * other methods choose one of them from POI and itinerary coordinates, a map style, the device's
 * last known location or a region box. Boxes come from the adapter passed in. The methods that
 * apply a move do nothing on a null map, except centerMapInBounds and centerMapInPoint, which use
 * the map directly.
 */
package it.lastminute.offlinemaps.business;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapCameraBusiness;
import com.fenlara.m2acore.maps.business.MapPOIsCoordsBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.mapbox.vectormap.CameraUpdate;
import com.mapbox.vectormap.GeoBounds;
import com.mapbox.vectormap.GeoPoint;
import com.mapbox.vectormap.VectorMapView;

import it.lastminute.offlinemaps.adapters.OfflineMapLatLngAdapter;

import java.util.ArrayList;

/**
 * Camera moves of the offline map, with the same rules as the online map's OnMapCameraBusiness.
 */
public class OfflineMapCameraBusiness extends MapCameraBusiness<CameraUpdate, VectorMapView, GeoBounds> {

    /**
     * Supplies the boxes for the bounds-based moves, from coordinate lists and from map styles.
     */
    private final OfflineMapLatLngAdapter latLngAdapter;

    public OfflineMapCameraBusiness(@NonNull OfflineMapLatLngAdapter latLngAdapter) {
        this.latLngAdapter = latLngAdapter;
    }

    @Override
    public CameraUpdate buildCameraMovement(double latitude, double longitude, int zoom) {
        return CameraUpdate.toPosition(new GeoPoint(latitude, longitude), zoom);
    }

    @Override
    public CameraUpdate buildCameraMovement(GeoBounds bounds) {
        return CameraUpdate.toBounds(bounds, LATLNG_BOUNDS_PADDING);
    }

    /**
     * Keeps the current zoom.
     */
    @Override
    public CameraUpdate buildCameraMovement(double latitude, double longitude) {
        return CameraUpdate.toTarget(new GeoPoint(latitude, longitude));
    }

    /**
     * Several coordinates are fitted on screen; a single one is centred at the given zoom; none
     * leaves the camera where it is.
     */
    @Override
    public void correctCameraBounds(@Nullable VectorMapView map, ArrayList<LMPoiItem> poiList,
                                    ArrayList<LMItineraryItem> itineraryList, int zoom) {
        // The one-or-many choice below is made on the size of the single merged list returned for
        // both inputs, not on either input list alone.
        ArrayList<LMPoiCoord> coords = MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(poiList, itineraryList);
        if (map != null && !coords.isEmpty()) {
            if (coords.size() > 1) {
                map.animateCamera(buildCameraMovement(latLngAdapter.buildLatLngBoundsFromPoiCoordsList(coords)));
            } else {
                LMPoiCoord coord = coords.get(0);
                // zoom is used only here, for the single-coordinate case; several coordinates get
                // the padded box instead.
                map.animateCamera(buildCameraMovement(coord.latitude, coord.longitude, zoom));
            }
        }
    }

    @Override
    public void centerMapFromStyle(LMMapStyle mapStyle, VectorMapView map) {
        if (map != null && mapStyle != null) {
            // Region bounds take precedence over the style's point.
            if (mapStyle.hasRegionBounds()) {
                centerMapInBounds(mapStyle, map);
            } else if (!TextUtils.isEmpty(mapStyle.getLatitude()) && !TextUtils.isEmpty(mapStyle.getLongitude())) {
                centerMapInPoint(mapStyle, map);
            }
        }
    }

    @Override
    protected void centerMapInBounds(LMMapStyle mapStyle, VectorMapView map) {
        // In this class it is reached only from centerMapFromStyle, after hasRegionBounds has
        // returned true.
        map.animateCamera(buildCameraMovement(latLngAdapter.getLatLngBoundsFromMapStyle(mapStyle)));
    }

    @Override
    public void centerMapInPoint(LMMapStyle mapStyle, VectorMapView map) {
        map.animateCamera(buildCameraMovement(Double.parseDouble(mapStyle.getLatitude()),
                Double.parseDouble(mapStyle.getLongitude()), mapStyle.getZoomLevel()));
    }

    /**
     * The renderer has no location layer, so the device's last known fix is used; without one the
     * "looking for GPS" toast is shown.
     */
    @Override
    public void centerOnMyLocation(FragmentActivity activity, VectorMapView map) {
        if (activity == null || map == null) {
            return;
        }
        Location myLocation = LocationHelper.getLocation(activity);
        if (myLocation != null) {
            // Uses the two-argument move, so the camera recentres on the fix without changing the
            // zoom.
            map.animateCamera(buildCameraMovement(myLocation.getLatitude(), myLocation.getLongitude()));
        } else {
            M2AToastHelper.showToast(activity, activity.getString(R.string.looking_for_gps));
        }
    }

    /**
     * The region box is fitted with the same padding as any other bounds move, and a null map
     * makes this a no-op.
     */
    public void centerMapInRegion(@NonNull GeoBounds regionBounds, @Nullable VectorMapView map) {
        if (map != null) {
            map.animateCamera(buildCameraMovement(regionBounds));
        }
    }
}
