/*
 * Gathers the POIs, itineraries, map style and selected item for a map screen into the M2aMapData
 * held in datas. retrieveDatas first reads from the activity that the parent MainActivity reports
 * as previous, then from the launching intent. Non-empty intent lists overwrite the pairs, but the
 * style is taken only while it is still empty. Each source list is converted with the LM adapters
 * and kept beside its original in a Pair. Lists found are written back to the activity's intent as
 * parcelable extras, so a later read of that intent finds them directly.
 */
package com.fenlara.lib.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;
import java.util.List;

public class M2AMapDatasRetrieverBusiness {
    public final static String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";

    public final static String ARG_POIS = "arg_pois";
    public final static String ARG_ITINERARIES = "arg_itineraries";
    public final static String ARG_MAP_STYLE_JSON = "arg_map_style_json";

    /**
     * Records whether the last intent carried a favourites extra; reset to false on every
     * retrieveFavouritesItems call.
     */
    private boolean isMapItemFav;

    private static final String TAG = com.fenlara.lib.map.M2AMapDatasRetrieverBusiness.class.getName();

    public M2aMapData datas = new M2aMapData();

    /**
     * Order matters: the previous-activity step may store its POI list in this activity's intent.
     * The intent step then reads it back under ARG_POIS and, when it is non-empty, overwrites the
     * same pair.
     */
    public void retrieveDatas(Activity activity) { retrieveDatasFromPreviousActivity(activity);
        retrieveDatasFromIntent(activity, activity.getIntent());
    }

    private void retrieveDatasFromIntent(Activity activity, Intent intent) {
        ArrayList<BaseItem> poilist = null;
        ArrayList<Itinerary> itineraryList = null;
        // With a null intent nothing is read, and fillDatasStructures gets two nulls, which leaves
        // datas unchanged.
        if (intent != null) {
            poilist = retrieveAndFilterBaseItems(intent);
           if (TextUtils.isEmpty(datas.mapStyleJson)) {
               datas.mapStyleJson = retrieveMapStyleJson(intent);
           }
           itineraryList = retrieveItineraries(intent);
           storeToIntent(activity, poilist, itineraryList);
        }
        fillDatasStructures(poilist, itineraryList);

    }

    @Nullable
    private ArrayList<BaseItem> retrieveAndFilterBaseItems(@NonNull Intent intent) {
        ArrayList<BaseItem> poilist = null;
        if (intent.getParcelableArrayListExtra(ARG_POIS) != null) poilist =  intent.getParcelableArrayListExtra(ARG_POIS);

        if (poilist == null) poilist = retrieveItemsFromCategoryMenu(intent);

        //intercept the preferiti tab, then insert all favourites items given

        poilist = retrieveFavouritesItems(intent, poilist);

        if (poilist != null && !poilist.isEmpty()) poilist = removeNonPoiItems(poilist);

        return poilist;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveFavouritesItems(@NonNull Intent intent, ArrayList<BaseItem> poilist) {
        // A favourites extra adds to any list already found instead of replacing it, and creates
        // the list when none came before.
        isMapItemFav = false;
        if (intent.getSerializableExtra(EXTRA_FAVOURITES) != null) {
            isMapItemFav = true;
            BaseItemList list = (BaseItemList) intent.getSerializableExtra(EXTRA_FAVOURITES);
            if (poilist == null && list != null) poilist = new ArrayList<>(list.size());
            if (list != null) poilist.addAll(list.get());
        }
        return poilist;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveItemsFromCategoryMenu(@NonNull Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().getSerializable(ARG_POIS) != null) {
                BaseItemList lista = (BaseItemList) intent.getExtras().getSerializable(ARG_POIS);
                if (lista != null) return (ArrayList<BaseItem>) lista.get();
            }
        }
        return null;
    }

    private void storeToIntent(Activity activity, ArrayList<BaseItem> poilist, ArrayList<Itinerary> itineraryList) {
        M2ALog.d(TAG, "storeToIntent");
        // The write happens only for a non-null POI list; the itinerary extra is written alongside
        // it even when null. setIntent makes later getIntent calls return the updated intent.
        if (poilist != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            intent.putParcelableArrayListExtra(ARG_POIS, poilist);
            intent.putParcelableArrayListExtra(ARG_ITINERARIES, itineraryList);
            activity.setIntent(intent);
        }
    }

    /**
     * Keeps input order, and returns null rather than an empty list for a null or empty input.
     */
    private static ArrayList<BaseItem> removeNonPoiItems(ArrayList<BaseItem> fullList) {
        ArrayList<BaseItem> group = null;
        if (fullList != null && !fullList.isEmpty()) {
            group = new ArrayList<>(fullList.size());
            for (BaseItem item : fullList) {
                if (item.isPoi()) group.add(item);
            }
        }
        return group;
    }

    /**
     * Unlike the ArrayList overload, an empty BaseItemList gives an empty list; only a null input
     * gives null.
     */
    private BaseItemList removeNonPoiItems(BaseItemList fullList) {
        BaseItemList group = null;
        if (fullList != null) {
            group = new BaseItemList();
            for (BaseItem item : fullList.get()) {
                if (item.isPoi()) group.add(item);
            }
        }
        return group;
    }

    private void fillDatasStructures(@Nullable ArrayList<BaseItem> poilist,
                                     @Nullable ArrayList<Itinerary> itineraryList) {
        // Null or empty inputs leave the existing pair alone, so data taken from the previous
        // activity survives when the intent has none.
        if (poilist != null && !poilist.isEmpty()) {
            List<LMPoiItem> lmpoilist = LMPoiItemAdapter.buildPoiItemListFromBaseItemList(poilist);
            datas.poiItemsPairList = new Pair<>((ArrayList)lmpoilist, poilist);
        }

        if (itineraryList != null && !itineraryList.isEmpty()) {
                List<LMItineraryItem> lmItineraryItemList = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraryList);
                datas.itinerariesPairList = new Pair<>((ArrayList) lmItineraryItemList, itineraryList);
        }

    }

    /**
     * The style JSON comes as a plain string under the options extra; the result is null when that
     * key or the extras are absent.
     */
    private String retrieveMapStyleJson(Intent intent) {
        String ret = null;
        Bundle optionGroup = intent.getExtras();
        if (optionGroup != null) {
            if (optionGroup.containsKey("com.fenlara.extra.options")) {
                try {
                    ret = optionGroup.getString("com.fenlara.extra.options");
                } catch (JsonSyntaxException e) {
                    M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
                }
            }
        }
        return ret;
    }


    /**
     * Tries the parcelable extra first, then a serializable ArrayList under the same key.
     */
    private ArrayList<Itinerary> retrieveItineraries(Intent intent) {
        ArrayList<Itinerary> itineraryList = null;
        if (intent.getParcelableArrayListExtra(ARG_ITINERARIES) != null)
            itineraryList = intent.getParcelableArrayListExtra(ARG_ITINERARIES);
        if (null == itineraryList) itineraryList = retrieveItinerariesFromCategoryMenu(intent);

        return itineraryList;
    }

    private ArrayList<Itinerary> retrieveItinerariesFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<Itinerary> group = null;
        if (intent.getSerializableExtra(ARG_ITINERARIES) != null)  group =  (ArrayList<Itinerary>) intent.getSerializableExtra(ARG_ITINERARIES);
        return group;

    }

    private void retrieveDatasFromPreviousActivity(Activity activity) {
        // The parent must be a MainActivity, or the cast throws.
        if (activity != null && activity.getParent() != null) {
            Activity previous = ((MainActivity) activity.getParent()).getPrevious();
            if (previous != null) {
                Item item = null;
                BaseItemList list = null;
                ArrayList<Itinerary> itineraryList = null;
                // List screens match by subclass, item screens only by exact class. Any other
                // previous activity adds no lists or selected item.
                if (GenericListActivity.class.isAssignableFrom(previous.getClass())) {
                    list = removeNonPoiItems(((GenericListActivity) previous).getList());
                    itineraryList = ((GenericListActivity) previous).getItineraries();
                } else if (ItemTabActivity.class.equals(previous.getClass()) || ImageGrid.class.equals(previous.getClass())) {
                    if (ImageGrid.class.equals(previous.getClass())) {
                        item = ((ImageGrid) previous).getItem();
                        itineraryList = ((ImageGrid) previous).getItineraries();
                    } else {
                        item = ((ItemTabActivity) previous).getItem();
                        itineraryList = ((ItemTabActivity) previous).getItineraries();
                    }
                    // For a POI item the full list of its parent category is loaded, so the map
                    // gets every item of that category, not just the selected one.
                    if (item.isPoi()) {
                        list = new BaseItemList();
                        Category cat = DataAdapter.getInstance(activity.getBaseContext()).getCategory(item.parent);
                        list.add(DataAdapter.getInstance(activity.getBaseContext()).getList(cat));
                    }

                    // The selected pair is set for POI and non-POI items alike.
                    LMPoiItem lmPoiItem = LMPoiItemAdapter.convertBaseItemIntoLmPoiItem(item);
                    datas.selectedItemPair = new Pair<>(lmPoiItem, item);
                    // Storing the list in the intent here lets retrieveDatasFromIntent read it
                    // back under ARG_POIS.
                    if (list != null && list.get() != null) storeToIntent(activity, (ArrayList<BaseItem>) list.get(), itineraryList);

                }

                if (list != null && list.get() != null) {
                    List<LMPoiItem> lmpoilist = LMPoiItemAdapter.buildPoiItemListFromBaseItemList(list.get());
                    datas.poiItemsPairList = new Pair<>((ArrayList<LMPoiItem>) lmpoilist, (ArrayList<BaseItem>) list.get());
                }

                if (itineraryList != null && !itineraryList.isEmpty()) {
                    List<LMItineraryItem> lmilist = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraryList);
                    datas.itinerariesPairList = new Pair<>((ArrayList<LMItineraryItem>) lmilist, itineraryList);
                }

            }
        }
    }

    /**
     * Receives a filled M2aMapData.
     */
    public interface OnDatasLoadCallback {
        void onLoadDatas(M2aMapData datas);
    }

}
