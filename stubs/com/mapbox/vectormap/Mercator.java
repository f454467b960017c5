/* Stand-in for the offline vector map SDK (the mapbox:// styles of OfflineMapAddon; the SDK is not
 * served and its tile service cannot be reached here): the Web Mercator arithmetic the map view and
 * the offline manager share. World coordinates run from 0 to 1 west to east and north to south;
 * tile numbers are the usual slippy-map z/x/y. */
package com.mapbox.vectormap;

final class Mercator {

    /** Side of one tile in pixels: the map draws zoom z at TILE_SIZE * 2^z pixels around the world. */
    static final double TILE_SIZE = 512;
    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 22;
    /** The square world of Web Mercator ends at this latitude. */
    static final double MAX_LATITUDE = 85.05112878;

    private Mercator() {
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    static int tileX(double longitude, int zoom) {
        return clampTile((int) Math.floor(worldX(longitude) * (1 << zoom)), zoom);
    }

    static int tileY(double latitude, int zoom) {
        return clampTile((int) Math.floor(worldY(latitude) * (1 << zoom)), zoom);
    }

    private static int clampTile(int tile, int zoom) {
        return Math.max(0, Math.min((1 << zoom) - 1, tile));
    }

    static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
