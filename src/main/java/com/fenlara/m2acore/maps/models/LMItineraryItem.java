/*
 * Itinerary model: a polyline of coordinates with styling fields. The nested Builder reads a list
 * of them from a JSON array with Gson, and the class is passed between Android components as a
 * Parcelable. Writing and reading the parcel must use the same field order: id, parent, color,
 * alpha, thickness, then the typed point list.
 */
package com.fenlara.m2acore.maps.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Model that represents an Itinerary
 */

public class LMItineraryItem implements Serializable, Parcelable {

    private static final int ITINERARY_DEFAULT_COLOR = Color.RED;

    /* *****************
     * Public attrs
     * ***************** */

    public long id;

    /**
     * A JSON entry that lacks one of these fields keeps these defaults, because Gson constructs
     * items through the blank constructor.
     */
    public String parent = null;
    public String color = null;
    public int alpha = 0;
    public int thickness = 0;

    private ArrayList<LMPoiCoord> pointList = null;

    protected LMItineraryItem(Parcel in) {
        id = in.readLong();
        parent = in.readString();
        color = in.readString();
        alpha = in.readInt();
        thickness = in.readInt();
        // Reading a null list gives null, which matches what writeTypedList records when pointList
        // is null, so a missing path survives a round trip.
        pointList = in.createTypedArrayList(LMPoiCoord.CREATOR);
    }

    public LMItineraryItem() {
        // Blank constructor
    }

    public ArrayList<LMPoiCoord> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<LMPoiCoord> pointList) {
        this.pointList = pointList;
    }

    public static final Creator<LMItineraryItem> CREATOR = new Creator<LMItineraryItem>() {
        @Override
        public LMItineraryItem createFromParcel(Parcel in) {
            return new LMItineraryItem(in);
        }

        @Override
        public LMItineraryItem[] newArray(int size) {
            return new LMItineraryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@link LMItineraryItem} list builder object.
     */
    public static class Builder {

        /**
         * Build a ArrayList of LMItineraryItem items.
         *
         * @param jsonDoc Necessary value with String of a JsonDoc.
         * @return A {@link ArrayList<LMItineraryItem>} object with values recovered from the jsonDoc, or null for a blank jsonDoc.
         */
        @Nullable
        public ArrayList<LMItineraryItem> buildItemList(String jsonDoc) throws JsonSyntaxException {

            /* Init recovered info */
            ArrayList<LMItineraryItem> itineraryItemArrayList = null;

            /* Process Json */
            if (jsonDoc != null && !jsonDoc.trim().isEmpty()) {

                // An anonymous TypeToken keeps the generic element type, so Gson builds
                // LMItineraryItem objects rather than generic maps.
                final Type listType = new TypeToken<ArrayList<LMItineraryItem>>() {
                }.getType();

                // Malformed JSON throws JsonSyntaxException to the caller. A null or
                // whitespace-only document skips parsing and returns null.
                itineraryItemArrayList = (new Gson()).fromJson(jsonDoc, listType);
            }

            return itineraryItemArrayList;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(parent);
        dest.writeString(color);
        dest.writeInt(alpha);
        dest.writeInt(thickness);
        // The order here must mirror the Parcel constructor exactly; reordering one side corrupts
        // every field after the change.
        dest.writeTypedList(pointList);
    }
}
