/* Stand-in for the offline vector map SDK (not served): where the map camera looks and its zoom. */
package com.mapbox.vectormap;

public final class CameraPosition {

    public final GeoPoint target;
    public final double zoom;

    public CameraPosition(GeoPoint target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition(" + target + ", zoom " + zoom + ")";
    }
}
