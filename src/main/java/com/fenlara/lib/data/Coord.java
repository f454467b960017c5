package com.fenlara.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlara.m2acore.maps.models.LMPoiCoord;

/**
 * A point of an itinerary. It is an LMPoiCoord with its own CREATOR, so a parcelled list of points
 * comes back as Coord objects.
 */
public class Coord extends LMPoiCoord {

    public Coord(double latitude, double longitude) {
        super(latitude, longitude);
    }

    protected Coord(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Coord> CREATOR = new Parcelable.Creator<Coord>() {
        @Override
        public Coord createFromParcel(Parcel in) {
            return new Coord(in);
        }

        @Override
        public Coord[] newArray(int size) {
            return new Coord[size];
        }
    };
}
