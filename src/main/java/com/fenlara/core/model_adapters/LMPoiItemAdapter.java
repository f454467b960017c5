/*
 * Builds LMPoiItem map markers from BaseItem records. For each item, the list method first
 * resolves its map icon and square icon through AssetHelperNew and writes the results back into
 * the BaseItem itself, then converts it with convertBaseItemIntoLmPoiItem. A failure while
 * resolving icons is logged and does not drop the item. A null or empty input list yields null.
 */
package com.fenlara.core.model_adapters;

import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;
import java.util.List;

public class LMPoiItemAdapter {

	private static final String TAG = LMPoiItemAdapter.class.getName();

	public static List<LMPoiItem> buildPoiItemListFromBaseItemList (List<BaseItem> baseItemList) {

		ArrayList<LMPoiItem> toreturn = null;
		if (baseItemList != null && ! baseItemList.isEmpty()) {

			toreturn = new ArrayList<LMPoiItem>(baseItemList.size());

			for (int i=0; i<baseItemList.size(); i++) {

				BaseItem baseitem = baseItemList.get(i);
				try {
					// This overwrites the caller's BaseItem fields. The map icon URL is first made
					// size-aware for SIZE_ICONMAP as png, then retrieved and cached. If this line
					// throws, iconSquare keeps its previous value.
					baseitem.iconMap = AssetHelperNew.retrieveAndCacheIcons(FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), baseitem.iconMap, FixedXMLProperties.SIZE_ICONMAP, "png"), Media.TYPE_IMAGE);
					baseitem.iconSquare = AssetHelperNew.retrieveAndCacheIcons(baseitem.iconSquare, Media.TYPE_IMAGE);
				} catch (Exception e) {
					M2ALog.e(TAG, Log.getStackTraceString(e));
				}

				// The item is added even after an icon failure, so the output always has one entry
				// per input item.
				toreturn.add(convertBaseItemIntoLmPoiItem(baseitem));

			}
		}

		return toreturn;

	}

	/**
	 * Returns null for a null item. Latitude, longitude and altitude are turned into strings with
	 * String.valueOf, so 45.5 becomes "45.5". The item key serves both as the constructor id and
	 * as myId.
	 */
	public static LMPoiItem convertBaseItemIntoLmPoiItem(BaseItem baseitem) {

		LMPoiItem toreturn = null;
		if (baseitem != null) {
			toreturn = new LMPoiItem(baseitem.key, baseitem.title, String.valueOf(baseitem.latitude), String.valueOf(baseitem.longitude));
			toreturn.setAltitude(String.valueOf(baseitem.altitude));
			toreturn.setImage(baseitem.iconMap);
			toreturn.setPopupImage(baseitem.iconSquare);
			toreturn.setMyId(baseitem.key);
			toreturn.setFavourite(baseitem.isfave);
		}
		return toreturn;
	}
}
