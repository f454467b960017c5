/* Stand-in for the offline vector map SDK (not served): a line through points, with its colour
 * and width in pixels. */
package com.mapbox.vectormap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapLine {

    private final List<GeoPoint> points;
    private final int color;
    private final float width;

    public MapLine(List<GeoPoint> points, int color, float width) {
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
        this.color = color;
        this.width = width;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
