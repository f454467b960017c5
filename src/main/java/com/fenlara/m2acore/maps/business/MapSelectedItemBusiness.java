/*
 * Finds the POI the user last tapped. The key is read from stored preferences and matched against
 * each POI's id.
 */
package com.fenlara.m2acore.maps.business;

import android.content.Context;

import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public class MapSelectedItemBusiness {

    public String retrieveSelectedItemKey(Context context) {
        return M2APreferenceHelper.getMapClickedItemKey(context);
    }

    public LMPoiItem retrieveSelectedItemFromPoiList(ArrayList<LMPoiItem> mPoiItemArrayList, String selectedItemKey) {
        LMPoiItem lastClickedItem = null;
        // Returns null when the list is null or empty, when the key is null, or when no id
        // matches. When several ids match, the first match wins.
        if (mPoiItemArrayList != null && !mPoiItemArrayList.isEmpty() && selectedItemKey != null) {
            for (LMPoiItem item : mPoiItemArrayList) {
                if (item.getMyId().equals(selectedItemKey)) {
                    lastClickedItem = item;
                    break;
                }
            }
        }
        return lastClickedItem;
    }
}
