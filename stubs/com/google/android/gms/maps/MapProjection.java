/* Stand-in for the Google Maps SDK (Play services cannot run here): Web Mercator arithmetic
 * shared by the camera updates and the drawing. x and y are fractions of the world square, from
 * the 180th meridian west and from the top. */
package com.google.android.gms.maps;

final class MapProjection {

    /** The zoom range the app itself uses for map styles (LMMapStyle.getZoomLevel). */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    /** Width of the world at zoom 0, in dp. */
    static final float TILE_DP = 256f;

    private MapProjection() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    static double worldSize(float zoom, float tilePx) {
        return tilePx * Math.pow(2, zoom);
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Horizontal offset from a to b in world fractions, the short way round, in [-0.5, 0.5). */
    static double dx(double a, double b) {
        double d = b - a;
        return d - Math.floor(d + 0.5);
    }
}
