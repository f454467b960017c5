/*
 * A single coordinate of latitude, longitude and altitude. It serves as an itinerary point and as
 * a POI position, and is passed between Android components as a Parcelable.
 */
package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Point Coordinate class
 */
public class LMPoiCoord implements Parcelable {

    /** Latitude */
    public double latitude;
    /** Longitude */
    public double longitude;
    /** Altitude */
    public int altitude;

    /**
     * Altitude stays 0 with this constructor.
     */
    public LMPoiCoord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LMPoiCoord(double latitude, double longitude, int altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        // Formats with the device locale, so the decimal separator can be a comma. The text suits
        // display and logs, not parsing.
        return String.format(Locale.getDefault(), "( %f, %f, %d )",latitude, longitude, altitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: latitude, longitude, then altitude.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(altitude);
    }

    protected LMPoiCoord(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readInt();
    }

    public static final Creator<LMPoiCoord> CREATOR = new Creator<LMPoiCoord>() {
        @Override
        public LMPoiCoord createFromParcel(Parcel in) {
            return new LMPoiCoord(in);
        }

        @Override
        public LMPoiCoord[] newArray(int size) {
            return new LMPoiCoord[size];
        }
    };
}
