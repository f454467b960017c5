/* Stand-in for the Google Maps SDK (Play services cannot run here): a camera move, turned into a
 * camera position for a map of a given size. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Fitting bounds needs the map's size; the other moves do not. */
    boolean needsMapSize() {
        return bounds != null;
    }

    /**
     * The camera after this move: a given position; a new target at the current zoom; or the
     * bounds centred at the largest zoom that shows them whole inside the padding.
     */
    CameraPosition apply(CameraPosition current, int width, int height, float tilePx) {
        if (position != null) {
            return new CameraPosition(position.target, MapProjection.clampZoom(position.zoom));
        }
        if (target != null) {
            return new CameraPosition(target, current.zoom);
        }
        double west = MapProjection.x(bounds.southwest.longitude);
        double east = MapProjection.x(bounds.northeast.longitude);
        double spanX = east >= west ? east - west : east + 1 - west;
        double north = MapProjection.y(bounds.northeast.latitude);
        double south = MapProjection.y(bounds.southwest.latitude);
        double spanY = south - north;
        double usableWidth = Math.max(1, width - 2 * padding);
        double usableHeight = Math.max(1, height - 2 * padding);
        double zoomX = spanX > 0 ? log2(usableWidth / (tilePx * spanX)) : MapProjection.MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(usableHeight / (tilePx * spanY)) : MapProjection.MAX_ZOOM;
        LatLng center = new LatLng(MapProjection.latitude((north + south) / 2), bounds.getCenter().longitude);
        return new CameraPosition(center, MapProjection.clampZoom(Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
