/* Stand-in for the offline vector map SDK (not served): a latitude/longitude pair in degrees. */
package com.mapbox.vectormap;

public final class GeoPoint {

    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "GeoPoint(" + latitude + ", " + longitude + ")";
    }
}
