/*
 * Collects the coordinates of POIs and itinerary paths into one flat list, for example so a camera
 * can be fitted around everything shown. The combined method creates the list and fills it with
 * one coordinate per POI first, then with each itinerary's points, so POI coordinates always come
 * first. The fill methods append to a list the caller owns, and they skip null or empty input
 * lists and null items.
 */
package com.fenlara.m2acore.maps.business;

import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public class MapPOIsCoordsBusiness {

    public static ArrayList<LMPoiCoord> retrievePOIsAndItinerariesCoordinates(ArrayList<LMPoiItem> mPoiItemArrayList, ArrayList<LMItineraryItem> mItineraryItemArrayList) {
        ArrayList<LMPoiCoord> mAllCoordsList = new ArrayList<>();
        fillCoordsListWithPoisList(mPoiItemArrayList, mAllCoordsList);
        fillCoordListWithItineraries(mItineraryItemArrayList, mAllCoordsList);
        return mAllCoordsList;
    }

    public static void fillCoordsListWithPoisList(ArrayList<LMPoiItem> mPoiItemArrayList, ArrayList<LMPoiCoord> mAllCoordsList) {
        if (mPoiItemArrayList != null && !mPoiItemArrayList.isEmpty()) {
            for (int i = 0; i < mPoiItemArrayList.size(); i++) {
                final LMPoiItem item = mPoiItemArrayList.get(i);
                // Null entries are skipped, so the output can hold fewer POI coordinates than the
                // input holds items.
                if (item != null) {
                    final double latitudeD = item.getLatitudeD();
                    final double longitudeD = item.getLongitudeD();
                    // This constructor leaves altitude at its default of 0.
                    LMPoiCoord lmPoiCoord = new LMPoiCoord(latitudeD, longitudeD);
                    mAllCoordsList.add(lmPoiCoord);
                }
            }
        }
    }

    public static void fillCoordListWithItineraries(ArrayList<LMItineraryItem> mItineraryItemArrayList, ArrayList<LMPoiCoord> mAllCoordsList) {
        if (mItineraryItemArrayList != null && !mItineraryItemArrayList.isEmpty()) {
            for (int i = 0; i < mItineraryItemArrayList.size(); i++) {
                final LMItineraryItem item = mItineraryItemArrayList.get(i);
                if (item != null) {
                    ArrayList<LMPoiCoord> pointList = item.getPointList();
                    if (pointList != null) {
                        // The itinerary's own LMPoiCoord objects are added, not copies, so
                        // changing one through the combined list also changes the itinerary.
                        mAllCoordsList.addAll(pointList);
                    }
                }
            }
        }
    }
}
