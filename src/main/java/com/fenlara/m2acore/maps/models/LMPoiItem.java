/*
 * Holds one map point: its coordinates as strings, display text, availability fields, image names
 * and a favourite flag. Numeric coordinates are derived on demand by getLatitudeD and
 * getLongitudeD, which parse the string fields and cache the result in latitudeD and longitudeD.
 * Items pass between Android components through the Parcel constructor and writeToParcel, which
 * must keep the same field order. Lists of items are converted to and from JSON with Gson by the
 * nested Builder.
 */
package com.fenlara.m2acore.maps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This class represents a point in the map
 */
public class LMPoiItem implements Serializable, Parcelable {
    private static final String TAG = LMPoiItem.class.getName();
    
    /**
     * Cached numeric coordinates. They stay -1 until a string coordinate parses or a setter
     * assigns a value, and a failed parse leaves the previous value in place. Gson and the parcel
     * methods both carry these fields.
     */
    private double latitudeD = -1;
    private double longitudeD = -1;
    private String altitude;
    private String latitude;
    private String longitude;
    private String title;
    private String subtitle;
    private String availability;
    private String availabilityIcon;
    private String availabilityLabel;
    private String availabilityStatus;
    private String myId;
    private String fileName;
    private String image;
    private String popupImage;
    /**
     * Gson reads and writes this flag under the JSON key "isfave" instead of the field name.
     */
    @SerializedName("isfave")
    private boolean isFavourite;

    /**
     * Gson uses this no-arg constructor when deserializing, so latitudeD and longitudeD keep -1
     * when the JSON lacks them.
     */
    public LMPoiItem() {
    }

    /**
     * Sets only the id, title and string coordinates; every other string stays null and the
     * favourite flag stays false.
     */
    public LMPoiItem(String myId, String title, String latitude, String longitude) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.myId = myId;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getAvailabilityIcon() {
        return availabilityIcon;
    }

    public void setAvailabilityIcon(String availabilityIcon) {
        this.availabilityIcon = availabilityIcon;
    }

    public String getAvailabilityLabel() {
        return availabilityLabel;
    }

    public void setAvailabilityLabel(String availabilityLabel) {
        this.availabilityLabel = availabilityLabel;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Parses latitude on every call and stores the result in latitudeD before returning it. For
     * example, "40.4" returns 40.4, while "abc" logs the NumberFormatException and returns the
     * previous latitudeD, which is -1 on a fresh item. A null or empty latitude skips parsing, so
     * a value from setLatitudeD survives only while latitude is null or empty.
     */
    public double getLatitudeD() {
        if (latitude != null && latitude.length() != 0) {
            try {
                latitudeD = Double.parseDouble(latitude);
            } catch (NumberFormatException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return latitudeD;
    }

    /**
     * Follows the same parse-and-cache rule as getLatitudeD, applied to longitude and longitudeD.
     */
    public double getLongitudeD() {
        if (longitude != null && longitude.length() != 0) {
            try {
                longitudeD = Double.parseDouble(longitude);
            } catch (NumberFormatException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return longitudeD;
    }

    public void setLongitudeD(double longitudeD) {
        this.longitudeD = longitudeD;
    }

    public void setLatitudeD(double latitudeD) {
        this.latitudeD = latitudeD;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: thirteen strings, two doubles,
     * then a one-element boolean array. Adding, removing or reordering a field in one method
     * without the other shifts every later read.
     */
    protected LMPoiItem(Parcel in) {
        altitude = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        title = in.readString();
        subtitle = in.readString();
        availability = in.readString();
        availabilityIcon = in.readString();
        availabilityLabel = in.readString();
        availabilityStatus = in.readString();
        myId = in.readString();
        fileName = in.readString();
        image = in.readString();
        popupImage = in.readString();
        latitudeD = in.readDouble();
        longitudeD = in.readDouble();

        // The array must have length one to match what writeToParcel stored, because
        // readBooleanArray rejects an array whose length differs from the stored length.
        boolean[] tmp = new boolean[1];
        in.readBooleanArray(tmp);
        isFavourite = tmp[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(altitude);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(availability);
        dest.writeString(availabilityIcon);
        dest.writeString(availabilityLabel);
        dest.writeString(availabilityStatus);
        dest.writeString(myId);
        dest.writeString(fileName);
        dest.writeString(image);
        dest.writeString(popupImage);
        dest.writeDouble(latitudeD);
        dest.writeDouble(longitudeD);

        // The flag is wrapped in an array because it is written with writeBooleanArray; the Parcel
        // constructor unwraps tmp[0].
        boolean[] tmp = new boolean[1];
        tmp[0] = isFavourite;
        dest.writeBooleanArray(tmp);
    }

    /**
     * Android looks up this static CREATOR to rebuild single items and item arrays from a parcel.
     */
    public static final Creator<LMPoiItem> CREATOR = new Creator<LMPoiItem>() {
        @Override
        public LMPoiItem createFromParcel(Parcel in) {
            return new LMPoiItem(in);
        }

        @Override
        public LMPoiItem[] newArray(int size) {
            return new LMPoiItem[size];
        }
    };

    public String getPopupImage() {
        return popupImage;
    }

    public void setPopupImage(String popupImage) {
        this.popupImage = popupImage;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Class that converts LMPoiItem lists from and to json.
     */
    public static class Builder {

        /**
         * Build a list of LMPoiItem objects from a json
         *
         * @param jsonItemList Item list in json format
         * @return A list of LMPoiItem objects
         * @throws JsonSyntaxException if the json is malformed or some structure
         *                             of data is wrong
         */
        @Nullable
        public ArrayList<LMPoiItem> buildItemList(String jsonItemList) throws JsonSyntaxException {
            // Stays null for null or blank input, so callers get null rather than an empty list.
            ArrayList<LMPoiItem> itemList = null;

            if (jsonItemList != null && !jsonItemList.trim().isEmpty()) {
                // The TypeToken keeps the generic element type, so Gson builds LMPoiItem objects
                // rather than untyped maps.
                Type pois = new TypeToken<ArrayList<LMPoiItem>>() {
                }.getType();
                // Malformed JSON throws JsonSyntaxException out of this method, and the JSON
                // literal null yields a null list.
                itemList = new Gson().fromJson(jsonItemList, pois);
            }

            return itemList;
        }

        /**
         * Build a json document from a list of items
         *
         * @param itemList List of items to be converted into a json document
         * @return Items converted into json document
         */
        @Nullable
        public String buildJsonItemList(ArrayList<LMPoiItem> itemList) {
            String jsonItemList = null;

            // A null or empty list returns null rather than "[]", so the two builder methods do
            // not round-trip an empty list.
            if (itemList != null && !itemList.isEmpty()) {
                Type pois = new TypeToken<ArrayList<LMPoiItem>>() {
                }.getType();
                // Gson skips the static TAG, and it writes both the string and the numeric
                // coordinate fields.
                jsonItemList = new Gson().toJson(itemList, pois);
            }

            return jsonItemList;
        }
    }
}
