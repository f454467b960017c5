package com.fenlara.m2acore.maps.models;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * What a map shows: its POIs, its itineraries and, optionally, the key of the POI to zoom on.
 */
public class LMMapDatas {

    @Nullable
    public ArrayList<LMPoiItem> poiList;
    @Nullable
    public ArrayList<LMItineraryItem> itineraryItemArrayList;
    /**
     * Null or empty fits the camera around all the data instead of one POI.
     */
    @Nullable
    public String selectedItemKey;

    public LMMapDatas(@Nullable ArrayList<LMPoiItem> poiList,
                      @Nullable ArrayList<LMItineraryItem> itineraryItemArrayList,
                      @Nullable String selectedItemKey) {
        this.poiList = poiList;
        this.itineraryItemArrayList = itineraryItemArrayList;
        this.selectedItemKey = selectedItemKey;
    }

    public LMMapDatas(@Nullable ArrayList<LMPoiItem> poiList,
                      @Nullable ArrayList<LMItineraryItem> itineraryItemArrayList) {
        this(poiList, itineraryItemArrayList, null);
    }
}
