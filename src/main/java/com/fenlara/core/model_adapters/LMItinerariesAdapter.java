/*
 * Converts Itinerary records into LMItineraryItem map models. Each item gets the itinerary's
 * alpha, color, id, thickness and parent, and its Coord points are rebuilt as LMPoiCoord
 * latitude/longitude pairs. The list method calls the point conversion once per itinerary. Both
 * methods return null, not an empty list, when the list they would convert is null or empty.
 */
package com.fenlara.core.model_adapters;

import androidx.annotation.Nullable;

import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;

import java.util.ArrayList;
import java.util.List;

public class LMItinerariesAdapter {

	private static final String TAG = LMItinerariesAdapter.class.getName();

	/**
	 * Keeps input order with one output item per itinerary, so three itineraries give a
	 * three-element list. Callers must handle a null result.
	 */
	@Nullable public static ArrayList<LMItineraryItem> buildLMItinerariesListFromItineraries(List<Itinerary> itineraryList) {

		ArrayList<LMItineraryItem> toreturn = null;
		if (itineraryList != null && !itineraryList.isEmpty()) {
			// The list is pre-sized to the input size because exactly one element is added per
			// itinerary.
			toreturn = new ArrayList<LMItineraryItem>(itineraryList.size());

			for (Itinerary itinerary: itineraryList) {
				LMItineraryItem toadd = new LMItineraryItem();
				toadd.alpha = itinerary.alpha;
				toadd.color = itinerary.color;
				toadd.id = itinerary.id;
				toadd.thickness = itinerary.thickness;
				toadd.parent = itinerary.parent;
				// The point list is set to null for an itinerary whose point list is null or
				// empty.
				toadd.setPointList(adaptCoordListWithLMPoiCoordsList(itinerary));
				toreturn.add(toadd);
			}
		}

		return toreturn;
	}

	/**
	 * Copies only latitude and longitude from each Coord, in list order.
	 */
	public static ArrayList<LMPoiCoord> adaptCoordListWithLMPoiCoordsList(Itinerary itiitem) {
		ArrayList<Coord> coord_list = itiitem.getPointList();
		ArrayList<LMPoiCoord> toreturn = null;
		if (coord_list != null && !coord_list.isEmpty()) {
			toreturn = new ArrayList<LMPoiCoord>(coord_list.size());
			for (Coord coord : coord_list) {
				toreturn.add(new LMPoiCoord(coord.latitude, coord.longitude ));
			}
		}

		return toreturn;
	}
}
