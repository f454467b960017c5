/*
 * Subclasses convert POI coordinates and map styles into a map SDK's point and bounds types, given
 * as the two type parameters; the bounds may be null.
 */
package com.fenlara.m2acore.maps.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;

public abstract class LatLngAdapter <LATLNG, BOUNDS> {

    @NonNull
    public abstract LATLNG getLatLngFromPoiCoord(@NonNull LMPoiCoord coord);

    @Nullable
    public abstract BOUNDS getLatLngBoundsFromMapStyle(@NonNull LMMapStyle mapStyle);

    @Nullable
    public abstract BOUNDS buildLatLngBoundsFromPoiCoordsList(ArrayList<LMPoiCoord> coordList);
}
