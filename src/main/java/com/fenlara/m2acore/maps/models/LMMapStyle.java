/*
 * Map style settings parsed by Gson from a JSON document: centre coordinates and zoom kept as
 * text, display options, and optional region bounds. Raw strings are converted only when asked
 * for. getZoomLevel parses and clamps the zoom, and retrievePoiCoord parses the centre. Both can
 * throw NumberFormatException on non-numeric text. The nested Builder is the parsing entry point.
 */
package com.fenlara.m2acore.maps.models;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LMMapStyle implements Serializable {

    private static final String TAG = LMMapStyle.class.getCanonicalName();

    /**
     * Stored as strings, as they come from the JSON; retrievePoiCoord turns them into numbers only
     * when it is called.
     */
    private String latitude; ///< Center coordinates
    private String longitude;
    private String type; ///< Map type
    private ZoomEntity zoom;
    private String tour; ///< Tour id
    private String markerStyle; ///< Marker style
    private String markerShape; ///< Marker shape
    private String styleId; ///< Style Id
    private int view; ///< View mode
    private String augmentedReality; ///< Augmented reality mode

    private Bounds regionBounds; ///< Region bounds (reference to coordinates in Bounds object)

    public String getAugmentedReality() {
        return augmentedReality;
    }

    public void setAugmentedReality(String augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setMarkerShape(String markerShape) {
        this.markerShape = markerShape;
    }

    public void setZoom(ZoomEntity zoom) {
        this.zoom = zoom;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTour(String tour) {
        this.tour = tour;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMarkerStyle(String markerStyle) {
        this.markerStyle = markerStyle;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getMarkerShape() {
        return markerShape;
    }

    public ZoomEntity getZoom() {
        return zoom;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTour() {
        return tour;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getType() {
        return type;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public int getView() {
        return view;
    }

    /* *********************************
     * Map current style configuration
     ********************************** */

    public int getZoomLevel() throws NumberFormatException {

        ZoomEntity zoomEntity = getZoom();

        // Falls through to the default when there is no zoom entity or its text is null or empty.
        // Non-integer text such as "4.5" throws NumberFormatException instead.
        if ((zoomEntity != null) && !TextUtils.isEmpty(zoomEntity.getText())) {
            int zoomLevel = Integer.parseInt(zoomEntity.getText());
            // The zoom is clamped to the range 2 to 21. Text "25" yields 21, "0" yields 2, and
            // "10" stays 10.
            if (zoomLevel < 2) zoomLevel = 2;
            else if (zoomLevel > 21) zoomLevel = 21;
            return zoomLevel;
        }

        return 3; // Default value
    }

    @Nullable
    public LMPoiCoord retrievePoiCoord() throws NumberFormatException {
        LMPoiCoord lmPoiCoord = null;
        // Both strings must be non-empty, otherwise null is returned. A value such as "40.4"
        // parses, while "abc" throws NumberFormatException rather than producing null.
        if (!TextUtils.isEmpty(getLatitude()) && !TextUtils.isEmpty(getLongitude())) {
            final double lat = Double.parseDouble(getLatitude());
            final double lon = Double.parseDouble(getLongitude());
            lmPoiCoord = new LMPoiCoord(lat, lon);
        }

        return lmPoiCoord;
    }

    public Bounds getRegionBounds() {
        return regionBounds;
    }

    public void setRegionBounds(Bounds regionBounds) {
        this.regionBounds = regionBounds;
    }

    /**
     * True only after bounds were set, either by the JSON or through setRegionBounds; otherwise
     * getRegionBounds returns null.
     */
    public boolean hasRegionBounds() {
        return (regionBounds != null);
    }

    /* *********
     * ZoomEntity Class
     * ********* */

    public static class ZoomEntity {
        @SerializedName("@text")
        private String text;
        @SerializedName("@degrees")
        private String degrees;

        public void setText(String text) {
            this.text = text;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public String getText() {
            return text;
        }

        public String getDegrees() {
            return degrees;
        }
    }

    /**
     * Rectangle given by two latitudes and two longitudes. The constructor takes them in the order
     * north, south, east, west, so swapped arguments quietly describe a different box.
     */
    public static class Bounds {
        private double latNorth;
        private double latSouth;
        private double lonEast;
        private double lonWest;

        /**
         * Used when Gson creates bounds; any edge missing from the JSON stays 0.0.
         */
        public Bounds() {
        }

        public Bounds(double latNorth, double latSouth, double lonEast, double lonWest) {
            this.latNorth = latNorth;
            this.latSouth = latSouth;
            this.lonEast = lonEast;
            this.lonWest = lonWest;
        }

        public double getLatNorth() {
            return latNorth;
        }

        public void setLatNorth(double latNorth) {
            this.latNorth = latNorth;
        }

        public double getLatSouth() {
            return latSouth;
        }

        public void setLatSouth(double latSouth) {
            this.latSouth = latSouth;
        }

        public double getLonEast() {
            return lonEast;
        }

        public void setLonEast(double lonEast) {
            this.lonEast = lonEast;
        }

        public double getLonWest() {
            return lonWest;
        }

        public void setLonWest(double lonWest) {
            this.lonWest = lonWest;
        }
    }

    /**
    * {@link LMMapStyle} builder object.
    */
    public static class Builder {

        /**
         * Build a single LMMapStyle item.
         *
         * @param jsonDoc Necessary value with String of a JsonDoc.
         * @return A LMMapStyle object with values recovered from the jsonDoc.
         */
        public static LMMapStyle build(@NonNull String jsonDoc) throws JsonSyntaxException {
            // A new Gson instance is created on each call. JSON syntax errors reach the caller as
            // JsonSyntaxException.
            return (new GsonBuilder()).create().fromJson(jsonDoc, LMMapStyle.class);
        }
    }
}
