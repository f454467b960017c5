/*
 * Holds a map screen's data, with each list kept as a (map-model list, source list) pair. The
 * pairs start out holding nulls, not as null references, while the style and the selected item may
 * stay null.
 */
package com.fenlara.lib.map;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public class M2aMapData {
    public Pair<ArrayList<LMPoiItem>, ArrayList<BaseItem>> poiItemsPairList = new Pair<>(null, null);
    public Pair<ArrayList<LMItineraryItem>, ArrayList<Itinerary>> itinerariesPairList = new Pair<>(null, null);
    @Nullable public String mapStyleJson;
    @Nullable public Pair<LMPoiItem, BaseItem> selectedItemPair;
}
