/*
 * Abstract camera contract that does not depend on any one map SDK. The type parameters stand for
 * the SDK's camera-update, map and bounds types, so each subclass supplies the concrete moves.
 * Updates are built from a point, from a point with a zoom, or from bounds. The map can be centred
 * from a style, on a point, within bounds, or on the device location.
 */
package com.fenlara.m2acore.maps.business;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public abstract class MapCameraBusiness<CAMERA_UPDATE, MAP, LATLNG_BOUNDS> {

    protected static final int LATLNG_BOUNDS_PADDING = 100;
    public static final int MOVE_ANIMATION_DURATION = 2000;

    /* Business operations */

    public abstract void correctCameraBounds(@Nullable MAP map, ArrayList<LMPoiItem> mPoiItemArrayList, ArrayList<LMItineraryItem> mItineraryItemArrayList, int zoom);

    /* Camera Movements */

    public abstract CAMERA_UPDATE buildCameraMovement(double latitude, double longitude);

    public abstract CAMERA_UPDATE buildCameraMovement(double latitude, double longitude, int zoom);

    public abstract CAMERA_UPDATE buildCameraMovement(LATLNG_BOUNDS cameraBounds);

    /* Center operations */

    public abstract void centerMapFromStyle(LMMapStyle mapStyle, MAP map);

    public abstract void centerMapInPoint(LMMapStyle mapStyle, MAP map);

    protected abstract void centerMapInBounds(LMMapStyle mapStyle, MAP map);

    protected abstract void centerOnMyLocation(FragmentActivity activity, MAP map);

}
