/* Stand-in for the offline vector map SDK (not served): a marker, its position, title and icon
 * (null draws a plain dot). */
package com.mapbox.vectormap;

import android.graphics.Bitmap;

public final class MapMarker {

    private final GeoPoint position;
    private final String title;
    private final Bitmap icon;

    public MapMarker(GeoPoint position, String title, Bitmap icon) {
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
