/* Stand-in for the offline vector map SDK (not served): the region to keep offline, a style URL, a
 * box and a zoom range. Its tiles are the slippy-map tiles z/x/y that the box touches at each zoom
 * of the range. */
package com.mapbox.vectormap;

public final class OfflineRegionDefinition {

    public final String styleUrl;
    public final GeoBounds bounds;
    public final int minZoom;
    public final int maxZoom;

    public OfflineRegionDefinition(String styleUrl, GeoBounds bounds, int minZoom, int maxZoom) {
        this.styleUrl = styleUrl;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /** Null when the region can be downloaded, otherwise why not. */
    String problem() {
        if (styleUrl == null || styleUrl.isEmpty()) {
            return "no style URL";
        }
        if (bounds == null || bounds.north < bounds.south) {
            return "bad bounds: " + bounds;
        }
        if (minZoom < Mercator.MIN_ZOOM || maxZoom > Mercator.MAX_ZOOM || minZoom > maxZoom) {
            return "bad zoom range: " + minZoom + ".." + maxZoom;
        }
        return null;
    }

    int firstTileX(int zoom) {
        return Mercator.tileX(bounds.west, zoom);
    }

    int lastTileX(int zoom) {
        return Mercator.tileX(bounds.east, zoom);
    }

    /** The north edge has the smallest tile row. */
    int firstTileY(int zoom) {
        return Mercator.tileY(bounds.north, zoom);
    }

    int lastTileY(int zoom) {
        return Mercator.tileY(bounds.south, zoom);
    }

    /** The number of tiles of the region over its whole zoom range. */
    public long tileCount() {
        long count = 0;
        for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
            count += (long) (lastTileX(zoom) - firstTileX(zoom) + 1) * (lastTileY(zoom) - firstTileY(zoom) + 1);
        }
        return count;
    }
}
