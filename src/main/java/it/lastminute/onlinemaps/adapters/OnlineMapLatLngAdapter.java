/*
 * Converts the shared coordinate and style models into Google Maps LatLng and LatLngBounds values.
 * It builds single points, region bounds from a style's corners, and bounds that enclose a list of
 * points.
 */
package it.lastminute.onlinemaps.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.maps.adapters.LatLngAdapter;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

public class OnlineMapLatLngAdapter extends LatLngAdapter<LatLng, LatLngBounds> {

    @NonNull
    @Override
    public LatLng getLatLngFromPoiCoord(@NonNull LMPoiCoord lmPoiCoord) {
        return new LatLng(lmPoiCoord.latitude, lmPoiCoord.longitude);
    }

    @Nullable
    @Override
    public LatLngBounds getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle) {
        LatLngBounds latlngbounds = null;
        if(mapStyle.getRegionBounds() != null) {
            LMMapStyle.Bounds bounds = mapStyle.getRegionBounds();
            // Bounds are built from the north-west and south-east corners. For example, north 46,
            // west 7, south 45, east 8 gives south-west (45,7) and north-east (46,8).
            latlngbounds = new LatLngBounds.Builder().include(new LatLng(bounds.getLatNorth(), bounds.getLonWest()))
                    .include(new LatLng(bounds.getLatSouth(), bounds.getLonEast())).build();
        }

        return latlngbounds;
    }
    /**
     * Returns null for a null or empty list, because LatLngBounds.Builder.build() throws
     * IllegalStateException when no point was included.
     */
    @Nullable
    @Override
    public LatLngBounds buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> coordList) {
        LatLngBounds latlngbounds = null;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if(coordList != null && !coordList.isEmpty()) {
            for(int i = 0; i < coordList.size(); i++) {
                boundsBuilder.include(getLatLngFromPoiCoord(coordList.get(i)));
            }
            latlngbounds = boundsBuilder.build();
        }

        return latlngbounds;
    }
}
