/*
 * Holds one content entry of the app, such as a list, link, point of interest, event or story,
 * told apart by the int type field, and keeps it in public fields that can be filled from a JSON
 * object, from the current row of a database Cursor, or from a Parcel. getContentValues and the
 * COL_ constants map the same fields back to the "lookuptable" table for insert and update. Dates
 * are kept there as text written by dateToString and read back by parseDate. writeToParcel and the
 * Parcel constructor must handle fields in the same order. isPoi decides from the coordinates
 * whether the item has a usable position, and getLocation and toString build on it.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic class to consolidate any type of object we work with within the app
 */
public class BaseItem implements Comparable<BaseItem>, Serializable, Parcelable {

    /**
     * Values stored in type; the static isList, isPoiList and isRss helpers group them into
     * families, while isEvent, isStory and isLink each test one value.
     */
    public static final int TYPE_CATEGORY = 0;//same as lists or folders
    public static final int TYPE_RSSLIST = 1;
    public static final int TYPE_POILIST = 2;
    public static final int TYPE_EVENTLIST = 3;
    public static final int TYPE_ITEMLIST = 4;
    public static final int TYPE_MIXEDLIST = 5;
    public static final int TYPE_LINK = 6;
    public static final int TYPE_POI = 7;
    public static final int TYPE_EVENT = 8;
    public static final int TYPE_STORY = 9;
    public static final int TYPE_GEORSSLIST = 10;
    public static final int TYPE_FAVOURITE = 11;

    private static final long serialVersionUID = 5768281612812737815L;
    public String title;
    public String key;
    public int type;
    public String style = null;
    public String parent = null;
    public String iconSquare;
    public String iconMap;
    public String iconFull;
    public String summary;
    public int position;
    /**
     * Coordinates start at 0.0, which isPoi reads as having no position until at least one of
     * latitude or longitude is set to something other than zero.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;
    public Double altitude = 0.0;
    public int nimages = 0;
    public int nvideos = 0;
    public int naudios = 0;
    public int rating = 0;
    public int depth = -1;
    public boolean isfave = false;

    public Date startDate = null;
    public Date endDate = null;
    public Date expirationDate = null;
    public String categoryTitle = null;
    public int externalId;
    public int augmentedReality;
    /**
     * Holds the ordinal of an AvailableView.AVAILABILITY_STATUS value, starting at NO_VALUE, so
     * reordering that enum changes the meaning of values already stored or parcelled.
     */
    public int availabilityStatus = AvailableView.AVAILABILITY_STATUS.NO_VALUE.ordinal();
    private static final String TAG = BaseItem.class.getSimpleName();

    public BaseItem() {
        // empty
    }

    /**
     * Reads the row the cursor is currently on without moving it, so the caller positions the
     * cursor first; a null cursor leaves every field at its default.
     */
    public BaseItem(Cursor cursor) {
        fillFromCursor(cursor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side must
     * be added at the same place on the other, or every later value is read shifted.
     */
    protected BaseItem(Parcel in) {
        key = in.readString();
        title = in.readString();
        type = in.readInt();
        style = in.readString();
        parent = in.readString();
        iconSquare = in.readString();
        iconMap = in.readString();
        iconFull = in.readString();
        summary = in.readString();
        position = in.readInt();
        // readValue pairs with writeValue, which tags each value with its type, so a null Double
        // survives the round trip.
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        altitude = (Double) in.readValue(Double.class.getClassLoader());
        nimages = in.readInt();
        nvideos = in.readInt();
        naudios = in.readInt();
        rating = in.readInt();
        depth = in.readInt();
        isfave = in.readByte() != 0;
        // -1 is the marker writeToParcel uses for a null date, turned back into null here.
        long tmpStartDate = in.readLong();
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpExpirationDate = in.readLong();
        expirationDate = tmpExpirationDate == -1 ? null : new Date(tmpExpirationDate);
        categoryTitle = in.readString();
        externalId = in.readInt();
        availabilityStatus = in.readInt();
        augmentedReality = in.readInt();
    }

    public BaseItem(JSONObject obj) throws JSONException {
        fillFromJSON(obj);
    }

    /**
     * Requires title, summary, url and an "ico" object with map, square and full entries;
     * getString and getJSONObject throw JSONException when any is missing, leaving the fields
     * assigned before it already changed. style falls back to "" when absent, and type, parent,
     * position and the counters are not touched.
     */
    public void fillFromJSON(JSONObject obj) throws JSONException {
        title = obj.getString(JSON_TITLE);
        style = obj.optString(JSON_STYLE, "");
        summary = obj.getString(JSON_SUMMARY);
        key = obj.getString(JSON_KEY);
        JSONObject icons = obj.getJSONObject(JSON_ICON);
        iconMap = icons.getString(JSON_ICONMAP);
        iconSquare = icons.getString(JSON_ICONSQUARE);
        iconFull= icons.getString(JSON_ICONFULL);
        // Without a "coordinates" object, latitude and longitude keep their previous values.
        // optDouble returns NaN for a missing or non-numeric entry, so an object lacking "lat"
        // sets latitude to NaN and isPoi then returns false.
        if (obj.optJSONObject(JSON_COORDINATES) != null) {
            JSONObject coo = obj.optJSONObject(JSON_COORDINATES);
            latitude = coo.optDouble(JSON_LATITUDE);
            longitude = coo.optDouble(JSON_LONGITUDE);
            try {
                altitude = coo.optDouble(JSON_ALTITUDE);
            } catch (Exception e) {
                M2ALog.w(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Each column is found by name through getColumnIndex, so the query's column order does not
     * matter.
     */
    protected void fillFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        key = cursor.getString(cursor.getColumnIndex(COL_KEY));
        parent = cursor.getString(cursor.getColumnIndex(COL_PARENT));
        title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        type = cursor.getInt(cursor.getColumnIndex(COL_TYPE));
        style = cursor.getString(cursor.getColumnIndex(COL_STYLE));
        iconSquare = cursor.getString(cursor.getColumnIndex(COL_ICONSQUARE));
        iconMap = cursor.getString(cursor.getColumnIndex(COL_ICONMAP));
        iconFull = cursor.getString(cursor.getColumnIndex(COL_ICONFULL));
        summary = cursor.getString(cursor.getColumnIndex(COL_SUMMARY));
        rating = cursor.getInt(cursor.getColumnIndex(COL_RATING));
        position = cursor.getInt(cursor.getColumnIndex(COL_POSITION));
        depth = cursor.getInt(cursor.getColumnIndex(COL_DEPTH));
        latitude = cursor.getDouble(cursor.getColumnIndex(COL_LAT));
        altitude = cursor.getDouble(cursor.getColumnIndex(COL_ALT));
        longitude = cursor.getDouble(cursor.getColumnIndex(COL_LONG));
        nimages = cursor.getInt(cursor.getColumnIndex(COL_NIMAGES));
        nvideos = cursor.getInt(cursor.getColumnIndex(COL_NVIDEOS));
        naudios = cursor.getInt(cursor.getColumnIndex(COL_NAUDIOS));
        // Dates come back as text in the parseDate pattern; an empty or unparsable value becomes
        // null.
        startDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_STARTDATE)));
        endDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_ENDDATE)));
        expirationDate = parseDate(cursor.getString(cursor.getColumnIndex(COL_EXPIRATION_DATE)));
        externalId = cursor.getInt(cursor.getColumnIndex(COL_EXT_ID));
        augmentedReality = cursor.getInt(cursor.getColumnIndex(COL_AUGMENTED_REALITY));
        availabilityStatus = cursor.getInt(cursor.getColumnIndex(COL_AVAILABILITY_STATUS));
        // Only the stored value 1 counts as a favourite; 0 or any other number gives false.
        isfave = cursor.getInt(cursor.getColumnIndex(COL_FAVE)) == 1;
    }

    /**
     * Is it a List
     */
    public boolean isList() {
        // Delegates to the static isList so instance checks and type-only checks share one rule.
        return isList(type);
    }

    /**
     * A basic check to know if we're dealing with a POI:
     * both coordinates are numbers and not both zero.
     */
    public boolean isPoi() {
        // TODO: implement a better check, maybe also adding
        // some field on the json
        return !(Double.isNaN(longitude)
                || Double.isNaN(latitude)
                || (longitude == 0.0 && latitude == 0.0));
    }

    /**
     * Is it an event
     */
    public boolean isEvent() {
        return type == TYPE_EVENT;
    }

    /**
     * Is it a story
     */
    public boolean isStory() {
        return type == TYPE_STORY;
    }

    /**
     * Is it a link
     */
    public boolean isLink() {
        return type == TYPE_LINK;
    }

    /**
     * Returns null for items isPoi rejects, otherwise a Location whose provider name is the title
     * and which carries latitude, longitude and altitude. For example latitude 0.0 with longitude
     * 0.0 gives null, while latitude 0.0 with longitude 1.5 gives a Location.
     */
    public Location getLocation() {
        if (isPoi()) {
            Location l = new Location(title);
            l.setLongitude(longitude);
            l.setLatitude(latitude);
            l.setAltitude(altitude);
            return l;
        }
        return null;
    }

    @Override
    public String toString() {
        // One field per line using the platform line separator; altitude, depth, categoryTitle,
        // externalId, augmentedReality and availabilityStatus are not printed.
        String newLine = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder(getClass().getName());
        result.append(" {").append(newLine);
        result.append(" Title: ").append(this.title).append(newLine);
        result.append(" Key: ").append(this.key).append(newLine);
        result.append(" Parent: ").append(this.parent).append(newLine);
        result.append(" IconSquare: ").append(this.iconSquare).append(newLine);
        result.append(" IconMap: ").append(this.iconMap).append(newLine);
        result.append(" IconFull: ").append(this.iconFull).append(newLine);
        result.append(" Summary: ").append(this.summary).append(newLine);
        result.append(" Type: ").append(this.type).append(newLine);
        result.append(" Style: ").append(this.style).append(newLine);
        result.append(" Position: ").append(this.position).append(newLine);
        result.append(" Longitude: ").append(this.longitude).append(newLine);
        result.append(" Latitude: ").append(this.latitude).append(newLine);
        result.append(" Rating: ").append(this.rating).append(newLine);
        result.append(" Fave: ").append(this.isfave).append(newLine);
        result.append(" Images: ").append(this.nimages).append(newLine);
        result.append(" Videos: ").append(this.nvideos).append(newLine);
        result.append(" Audios: ").append(this.naudios).append(newLine);
        result.append(" StartDate: ").append(this.startDate).append(newLine);
        result.append(" EndDate: ").append(this.endDate).append(newLine);
        result.append(" ExpirationDate: ").append(this.expirationDate).append(newLine);
        result.append(" IsPoi: ").append(this.isPoi()).append(newLine);
        result.append(" IsList: ").append(isList(this.type)).append(newLine);
        result.append("}");
        return result.toString();
    }

    /*************************************************
     DATABASE
     *************************************************/
    public static final String COL_KEY = "key";
    /**
     * Together with COL_KEY above, these names are shared by fillFromCursor for reading and
     * getContentValues for writing, so each must match a column of "lookuptable".
     */
    public static final String COL_PARENT = "parentkey";
    public static final String COL_TITLE = "title";
    public static final String COL_TYPE = "type";
    public static final String COL_STYLE = "style";
    public static final String COL_ICONSQUARE = "iconSquare";
    public static final String COL_ICONMAP = "iconMap";
    public static final String COL_ICONFULL = "iconFull";
    public static final String COL_SUMMARY = "summary";
    public static final String COL_DEPTH = "depth";
    public static final String COL_POSITION = "position";
    public static final String COL_LAT = "latitude";
    public static final String COL_ALT = "altitude";
    public static final String COL_LONG = "longitude";
    public static final String COL_RATING = "rating";
    public static final String COL_NIMAGES = "nimages";
    public static final String COL_NVIDEOS = "nvideos";
    public static final String COL_NAUDIOS = "naudios";
    public static final String COL_STARTDATE = "startdate";
    public static final String COL_ENDDATE = "enddate";
    public static final String COL_EXPIRATION_DATE = "expiration";
    public static final String COL_EXT_ID = "externalId";
    public static final String COL_AUGMENTED_REALITY = "augmentedReality";
    public static final String COL_AVAILABILITY_STATUS = "availabilityStatus";
    public static final String COL_FAVE = "isfave";

    /**
     * insert into the db and return the id created for the row
     */
    public long insert(SQLiteDatabase db) {
        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        return db.insert("lookuptable", null, getContentValues());
    }

    /**
     * Updates the object
     */
    public void update(SQLiteDatabase db) {
        // Matches rows by COL_KEY through a bound argument, so each row with this key gets every
        // column from getContentValues; when no row matches, nothing changes.
        db.update("lookuptable", getContentValues(), COL_KEY + "=?", new String[]{key});
    }

    /**
     * Create a content values object for inserting into database
     */
    private ContentValues getContentValues() {
        // Null dates are stored as "" through dateToString, which parseDate reads back as null.
        ContentValues values = new ContentValues();
        values.put(COL_KEY, key);
        values.put(COL_DEPTH, depth);
        values.put(COL_PARENT, parent);
        values.put(COL_TITLE, title);
        values.put(COL_TYPE, type);
        values.put(COL_STYLE, style);
        values.put(COL_SUMMARY, summary);
        values.put(COL_POSITION, position);
        values.put(COL_ICONSQUARE, iconSquare);
        values.put(COL_ICONFULL, iconFull);
        values.put(COL_ICONMAP, iconMap);
        values.put(COL_LAT, latitude);
        values.put(COL_ALT, altitude);
        values.put(COL_LONG, longitude);
        values.put(COL_RATING, rating);
        values.put(COL_NAUDIOS, naudios);
        values.put(COL_NVIDEOS, nvideos);
        values.put(COL_NIMAGES, nimages);
        values.put(COL_STARTDATE, dateToString(startDate));
        values.put(COL_ENDDATE, dateToString(endDate));
        values.put(COL_EXPIRATION_DATE, dateToString(expirationDate));
        values.put(COL_RATING, rating);
        values.put(COL_EXT_ID, externalId);
        values.put(COL_AUGMENTED_REALITY, augmentedReality);
        values.put(COL_AVAILABILITY_STATUS, availabilityStatus);
        return values;
    }

    /**
     * Returns null for null, blank or unparsable input, logging the parse error. The pattern
     * treats 'Z' as a literal letter, not a zone, so the text is read in the device's default time
     * zone. A new formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    public static Date parseDate(String date) {
        if (date == null || date.trim().length() <= 0) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            return f.parse(date);
        } catch (ParseException e) {
            com.fenlara.lib.util.Log.e("Error parsing date: " + e.getMessage());
            return null;
        }
    }

    /**
     * Uses the same pattern and default time zone as parseDate, so a formatted value parses back
     * to the same second, with milliseconds dropped. A null date gives "" rather than null.
     */
    public static String dateToString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return f.format(date);
    }

    /*************************************************
     STATIC FUNCTIONS
     *************************************************/

    /**
     * Checks the list type
     */
    public static boolean isList(int type) {
        // the regular list
        return (type == TYPE_CATEGORY || type == TYPE_ITEMLIST ||
                type == TYPE_POILIST || type == TYPE_RSSLIST || type == TYPE_GEORSSLIST
                || type == TYPE_EVENTLIST || type == TYPE_MIXEDLIST);
    }

    /**
     * Checks if it's a list with coordenates
     */
    public static boolean isPoiList(int type) {
        // Covers only POI, mixed, event and GeoRSS lists; TYPE_CATEGORY, TYPE_ITEMLIST and
        // TYPE_RSSLIST pass isList but not this check.
        return (type == TYPE_POILIST || type == TYPE_MIXEDLIST ||
                type == TYPE_EVENTLIST || type == TYPE_GEORSSLIST);
    }

    /**
     * Checks if it's an rss list
     */
    public static boolean isRss(int type) {
        // Both plain and geo RSS lists count, so TYPE_GEORSSLIST is at once an RSS list and a POI
        // list.
        return (type == TYPE_RSSLIST || type == TYPE_GEORSSLIST);
    }

    /*************************************************
     JSON
     *************************************************/
    public static final String JSON_TITLE = "title";
    /**
     * The key field is filled from the JSON "url" entry, not from a "key" entry.
     */
    public static final String JSON_KEY = "url";
    public static final String JSON_STYLE = "style";
    public static final String JSON_ICON = "ico";
    public static final String JSON_ICONMAP = "map";
    public static final String JSON_ICONSQUARE = "square";
    public static final String JSON_ICONFULL = "full";
    public static final String JSON_SUMMARY = "summary";
    public static final String JSON_COORDINATES = "coordinates";
    public static final String JSON_LATITUDE = "lat";
    public static final String JSON_LONGITUDE = "long";
    public static final String JSON_ALTITUDE = "alt";

    /**
     * This write order defines the parcel layout read back by the Parcel constructor. Dates go as
     * epoch milliseconds with -1 for null, and the boolean goes as one byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(style);
        dest.writeString(parent);
        dest.writeString(iconSquare);
        dest.writeString(iconMap);
        dest.writeString(iconFull);
        dest.writeString(summary);
        dest.writeInt(position);
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeValue(altitude);
        dest.writeInt(nimages);
        dest.writeInt(nvideos);
        dest.writeInt(naudios);
        dest.writeInt(rating);
        dest.writeInt(depth);
        dest.writeByte((byte) (isfave ? 1 : 0));
        dest.writeLong(startDate != null ? startDate.getTime() : -1L);
        dest.writeLong(endDate != null ? endDate.getTime() : -1L);
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : -1L);
        dest.writeString(categoryTitle);
        dest.writeInt(externalId);
        dest.writeInt(availabilityStatus);
        dest.writeInt(augmentedReality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(BaseItem another) {
        // Every pair compares equal, so a stable sort by natural order leaves items where they
        // are; BaseItemList sorts through its own comparators instead.
        return 0;
    }
}
