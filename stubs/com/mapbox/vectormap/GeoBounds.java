/* Stand-in for the offline vector map SDK (not served): a box given by its north and south
 * latitudes and east and west longitudes, built from corners or from the points it must hold. */
package com.mapbox.vectormap;

public final class GeoBounds {

    public final double north;
    public final double east;
    public final double south;
    public final double west;

    public GeoBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public GeoPoint getCenter() {
        return new GeoPoint(Mercator.latitude((Mercator.worldY(north) + Mercator.worldY(south)) / 2),
                (east + west) / 2);
    }

    @Override
    public String toString() {
        return "GeoBounds(N " + north + ", E " + east + ", S " + south + ", W " + west + ")";
    }

    /** Grows a box around the points included; build() without any point throws. */
    public static final class Builder {
        private double north = -90, south = 90, east = -180, west = 180;
        private int count;

        public Builder include(GeoPoint point) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
            count++;
            return this;
        }

        public GeoBounds build() {
            if (count == 0) {
                throw new IllegalStateException("no point included");
            }
            return new GeoBounds(north, east, south, west);
        }
    }
}
