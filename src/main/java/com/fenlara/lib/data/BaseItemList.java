/*
 * Wraps an ArrayList of BaseItem and fills it from a Cursor or from a JSON "entry" array, copies
 * ranges of it and sorts it in place. sort picks one of four inner comparators by a SORT_
 * constant. getAvailableSortStyles reports which of those constants suit a given list type, keyed
 * by the localized labels from getSortName. The distance sort needs a Context, which is taken from
 * M2aApp when the caller passes none.
 */
package com.fenlara.lib.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Now this is any nicer list of items
 */
public class BaseItemList implements Serializable, Iterable<BaseItem> {

    private static final long serialVersionUID = -2052699060100742619L;
    private ArrayList<BaseItem> list;
    public boolean error = false;
    private static final String TAG = BaseItemList.class.getSimpleName();

    public BaseItemList() {
        list = new ArrayList<>();
    }

    /**
     * Copies the given list, so later changes to the argument do not reach this one.
     */
    public BaseItemList(List<BaseItem> list) {
        if (list != null)
            this.list = new ArrayList<>(list);
    }

    public BaseItemList(JSONObject obj) {
        this();
        fillFromJSON(obj);
    }

    public BaseItemList(Cursor cursor) {
        this();
        fillWithCurosr(cursor, false);
    }

    public BaseItemList(Cursor cursor, boolean dropLists) {
        this();
        fillWithCurosr(cursor, dropLists);
    }

    public BaseItem get(int index) {
        return list.get(index);
    }

    public BaseItemList subList(int fromIndex, int toIndex) {
        // toIndex is clamped to the size, so subList(2, 10) on five items returns items 2 to 4;
        // fromIndex is not clamped. The range is copied into a new list, detached from this one.
        return new BaseItemList(list.subList(fromIndex, toIndex >= list.size() ? list.size() : toIndex));
    }

    public int size() {
        return list.size();
    }

    /**
     * Returns the backing list itself, so changes made through it alter this object.
     */
    public List<BaseItem> get() {
        return list;
    }

    public void add(BaseItem boi) {
        list.add(boi);
    }

    public void remove(BaseItem boi) {
        list.remove(boi);
    }

    public void add(BaseItemList boil) {
        for (BaseItem boi : boil.list) add(boi);
    }

    public void clear() {
        list.clear();
    }

    public boolean contains(BaseItem boi) {
        return list.contains(boi);
    }

    /**
     * SORT_POSITION and SORT_DEFAULT are both 0, so they select the same position sort.
     */
    public static final int SORT_POSITION = 0;
    public static final int SORT_NAME = 1;
    public static final int SORT_DISTANCE = 2;
    public static final int SORT_FAVES = 3;
    public static final int SORT_DEFAULT = 0;

    /**
     * Sort the list by the method requested
     */
    public void sort(Context context, int sortStyle) {
        // A value matching no case leaves the order unchanged, as does SORT_DISTANCE with a null
        // context. Collections.sort is stable, so items that compare equal keep their relative
        // order.
        switch (sortStyle) {
            case SORT_DEFAULT:
                Collections.sort(list, new PosComparator());
                break;
            case SORT_NAME:
                Collections.sort(list, new AlphaComparator());
                break;
            case SORT_DISTANCE:
                if (context != null)
                    Collections.sort(list, new DistanceComparator(context));
                break;
            case SORT_FAVES:
                Collections.sort(list, new FavesComparator());
                break;
        }
    }

    public void sort(int sortStyle) {
        sort(M2aApp.getInstance(), sortStyle);
    }

    /**
     * Position and name are offered for every type. Faves are added for event, POI, mixed and item
     * lists, and distance only for event, POI and mixed lists, so TYPE_ITEMLIST gives three
     * entries and TYPE_CATEGORY gives two. A HashMap keeps no order.
     */
    public static Map<String, Integer> getAvailableSortStyles(Context context, int type) {
        List<Integer> s = new ArrayList<Integer>();
        s.add(SORT_POSITION);
        s.add(SORT_NAME);
        if (type == BaseItem.TYPE_EVENTLIST || type == BaseItem.TYPE_POILIST || type == BaseItem.TYPE_MIXEDLIST
                || type == BaseItem.TYPE_ITEMLIST) {
            s.add(SORT_FAVES);
            if (type == BaseItem.TYPE_EVENTLIST || type == BaseItem.TYPE_POILIST || type == BaseItem.TYPE_MIXEDLIST)
                s.add(SORT_DISTANCE);
        }
        Map<String, Integer> sortMap = new HashMap<>();
        for (int i : s) {
            sortMap.put(getSortName(context, i), i);
        }
        return sortMap;
    }

    /**
     * Fill a list from cursors results based
     */
    private void fillWithCurosr(Cursor cursor, boolean dropLists) {
        // The loop starts at the cursor's current row and reads up to the end, so the caller moves
        // the cursor to its first row beforehand. With dropLists set, rows whose type Item.isList
        // accepts are skipped.
        if (cursor == null) return;
        while (!cursor.isAfterLast()) {
            BaseItem boi = new BaseItem(cursor);
            if (!(dropLists && Item.isList(boi.type))) add(boi);
            cursor.moveToNext();
        }
    }

    /**
     * Fill a list with link items from the "entry" array of a JSON object
     */
    private void fillFromJSON(JSONObject obj) {
        // A JSONException ends the loop and is only logged, so entries added before it stay. Each
        // entry becomes an Item whose type is then forced to TYPE_LINK.
        try {
            JSONArray array = obj.getJSONArray("entry");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = (JSONObject) array.get(i);
                Log.d(TAG, "The json is: " + jsonItem.toString());
                Item item = new Item(jsonItem);
                item.type = BaseItem.TYPE_LINK;
                add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error filling from json: " + e.getMessage());
        }
    }

    /**
     * An unknown sort constant gives an empty label.
     */
    private static String getSortName(Context context, int sortStyle) {
        String string;
        Resources res = context.getResources();
        switch (sortStyle) {
            case (SORT_NAME):
                string = res.getString(R.string.sort_name);
                break;
            case (SORT_POSITION):
                string = res.getString(R.string.sort_position);
                break;
            case (SORT_DISTANCE):
                string = res.getString(R.string.sort_distance);
                break;
            case (SORT_FAVES):
                string = res.getString(R.string.sort_stars);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    @Nullable
    @Override
    public Iterator<BaseItem> iterator() {
        if (list != null) {
            return list.iterator();
        }
        return null;
    }

    @Override
    public String toString() {
        return list.toString();
    }

    /**
     * Does the list have any BaseItem with coodenates
     */
    public boolean hasPoi() {
        // Stops at the first item isPoi accepts; an empty list gives false.
        for (BaseItem item : list) {
            if (item.isPoi()) return true;
        }
        return false;
    }

    /********************************
     COMPARATORS
     ********************************/

    class PosComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem boi1, BaseItem boi2) {
            if (boi1.position > boi2.position) return 1;
            if (boi1.position < boi2.position) return -1;
            return 0;
        }

    }

    /**
     * String.compareTo compares UTF-16 code units, so the order is case-sensitive and every
     * upper-case ASCII letter sorts before any lower-case one.
     */
    class AlphaComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem boi1, BaseItem boi2) {
            // could check by key instead
            return boi1.title.compareTo(boi2.title);
        }
    }

    /**
     * Favourites come first, and items with the same flag compare equal, so the stable sort keeps
     * their earlier order within each group.
     */
    class FavesComparator implements Comparator<BaseItem> {
        @Override
        public int compare(BaseItem boi1, BaseItem boi2) {
            // could also compare rate
            if (boi1.isfave == boi2.isfave) return 0;
            // faves go first
            if (boi2.isfave)
                return 1;
            return -1;
        }

    }

    class DistanceComparator implements Comparator<BaseItem> {

        private Context context;

        public DistanceComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(BaseItem boi1, BaseItem boi2) {
            // Distances are recomputed through LocationHelper on every comparison. A null distance
            // becomes Float.MAX_VALUE, so such items sort after every item with a known distance.
            Float distance1 = LocationHelper.getDistance(context, boi1.getLocation());
            Float distance2 = LocationHelper.getDistance(context, boi2.getLocation());
            if (distance1 == null) distance1 = Float.MAX_VALUE;
            if (distance2 == null) distance2 = Float.MAX_VALUE;
            if (distance1 > distance2)
                return 1;
            if (distance1 < distance2)
                return -1;
            return 0;
        }
    }
}
