/*
 * Converts the shared map models into the vector map library's GeoPoint and GeoBounds types: one
 * coordinate to a point, a style's region to a box, a list of coordinates to the box enclosing
 * them, and two corners to a box.
 */
package it.lastminute.offlinemaps.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.maps.adapters.LatLngAdapter;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.mapbox.vectormap.GeoBounds;
import com.mapbox.vectormap.GeoPoint;

import java.util.ArrayList;

/**
 * Turns model coordinates and styles into the offline renderer's points and boxes.
 */
public class OfflineMapLatLngAdapter extends LatLngAdapter<GeoPoint, GeoBounds> {

    @NonNull
    @Override
    public GeoPoint getLatLngFromPoiCoord(@NonNull LMPoiCoord lmPoiCoord) {
        return new GeoPoint(lmPoiCoord.latitude, lmPoiCoord.longitude);
    }

    @Nullable
    @Override
    public GeoBounds getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle) {
        // Stays null when the style has no region bounds; otherwise the four values go to
        // GeoBounds in north, east, south, west order.
        GeoBounds geoBounds = null;
        if (mapStyle.getRegionBounds() != null) {
            LMMapStyle.Bounds bounds = mapStyle.getRegionBounds();
            geoBounds = new GeoBounds(bounds.getLatNorth(), bounds.getLonEast(), bounds.getLatSouth(), bounds.getLonWest());
        }
        return geoBounds;
    }

    /**
     * Null for a null or empty list.
     */
    @Nullable
    @Override
    public GeoBounds buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> coordList) {
        GeoBounds geoBounds = null;
        if (coordList != null && !coordList.isEmpty()) {
            // Each coordinate is converted with getLatLngFromPoiCoord and added to the builder in
            // list order, and the box is built once after the loop.
            GeoBounds.Builder boundsBuilder = new GeoBounds.Builder();
            for (int i = 0; i < coordList.size(); i++) {
                boundsBuilder.include(getLatLngFromPoiCoord(coordList.get(i)));
            }
            geoBounds = boundsBuilder.build();
        }
        return geoBounds;
    }

    /**
     * The region of the offline map add-on, from its top-left and bottom-right corners.
     */
    @NonNull
    public GeoBounds getBoundsFromCorners(double topLeftLat, double topLeftLng, double bottomRightLat, double bottomRightLng) {
        // Top-left gives north and west, bottom-right gives south and east, in the same order as
        // getLatLngBoundsFromMapStyle: corners (42.0, 12.3) and (41.8, 12.6) give north 42.0, east
        // 12.6, south 41.8, west 12.3.
        return new GeoBounds(topLeftLat, bottomRightLng, bottomRightLat, topLeftLng);
    }
}
