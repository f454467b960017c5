/* Stand-in for the offline vector map SDK (not served): a camera move, to a point (with or without
 * a new zoom) or to fit a box. The box fit is worked out in Web Mercator for the map's size in
 * pixels: the largest zoom at which the box, plus the padding on every side, fits, centred on the
 * box. A map not yet laid out is taken as DEFAULT_VIEWPORT pixels square. */
package com.mapbox.vectormap;

public final class CameraUpdate {

    static final int DEFAULT_VIEWPORT = 512;

    private final GeoPoint target;
    private final Double zoom;
    private final GeoBounds bounds;
    private final int padding;

    private CameraUpdate(GeoPoint target, Double zoom, GeoBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    public static CameraUpdate toPosition(GeoPoint target, double zoom) {
        return new CameraUpdate(target, zoom, null, 0);
    }

    /** Keeps the current zoom. */
    public static CameraUpdate toTarget(GeoPoint target) {
        return new CameraUpdate(target, null, null, 0);
    }

    public static CameraUpdate toBounds(GeoBounds bounds, int paddingPx) {
        return new CameraUpdate(null, null, bounds, paddingPx);
    }

    CameraPosition resolve(CameraPosition current, int widthPx, int heightPx) {
        if (bounds == null) {
            return new CameraPosition(target, Mercator.clampZoom(zoom != null ? zoom : current.zoom));
        }
        int width = widthPx > 2 * padding ? widthPx : DEFAULT_VIEWPORT;
        int height = heightPx > 2 * padding ? heightPx : DEFAULT_VIEWPORT;
        int usedPadding = widthPx > 2 * padding && heightPx > 2 * padding ? padding : 0;

        double west = Mercator.worldX(bounds.west);
        double spanX = Mercator.worldX(bounds.east) - west;
        if (spanX < 0) {
            // the box crosses the antimeridian
            spanX += 1;
        }
        double north = Mercator.worldY(bounds.north);
        double spanY = Mercator.worldY(bounds.south) - north;

        double scaleX = spanX > 0 ? (width - 2.0 * usedPadding) / (spanX * Mercator.TILE_SIZE) : Double.MAX_VALUE;
        double scaleY = spanY > 0 ? (height - 2.0 * usedPadding) / (spanY * Mercator.TILE_SIZE) : Double.MAX_VALUE;
        double fitZoom = Mercator.clampZoom(Math.log(Math.min(scaleX, scaleY)) / Math.log(2));

        double centerX = west + spanX / 2;
        if (centerX > 1) {
            centerX -= 1;
        }
        GeoPoint center = new GeoPoint(Mercator.latitude(north + spanY / 2), Mercator.longitude(centerX));
        return new CameraPosition(center, fitZoom);
    }
}
