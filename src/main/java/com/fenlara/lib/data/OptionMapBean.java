/*
 * A data holder for map options, filled from JSON by Gson through the nested Builder. Gson matches
 * JSON keys to these field names, plus the fields it inherits from MapStyleBean. The zoom value
 * arrives as a nested object whose keys start with "@". The getters and setters only read and
 * write the fields and do no checks.
 */
package com.fenlara.lib.data;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.lib.map.MapStyleBean;

public class OptionMapBean extends MapStyleBean {

    private ZoomEntity zoom;

    private String markerShape;

    private String tour;

    private String latitude;

    private String longitude;

    private String type;

    private String markerStyle;

    /**
     * When the key is missing, this keeps the Java default of 0, while the String fields stay
     * null.
     */
    private int view;

    public static class ZoomEntity {
        /**
         * The "@" prefix in the JSON keys is why explicit names are needed: a plain field cannot
         * be named that way.
         */
        @SerializedName("@degrees")
        private String degrees;
        @SerializedName("@text")
        private String text;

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


    public static class Builder {
        /**
         * Uses a default Gson, so unknown keys are ignored and malformed JSON throws
         * JsonSyntaxException. Coordinates arrive as strings and are not parsed into numbers here.
         */
        public static OptionMapBean build(@NonNull String json) throws JsonSyntaxException {
            return new GsonBuilder()
                    .create()
                    .fromJson(json, OptionMapBean.class);
        }
    }
}
