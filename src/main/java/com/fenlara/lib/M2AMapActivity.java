/*
 * Shows points of interest and itineraries on a map fragment, gathering them from the screen shown
 * before it inside a MainActivity and from its launch Intent. onCreate runs retrieveDatas, then
 * setupPresenter, then builds the map controller fragment; the presenter and the fragment both
 * read the offline map addon that retrieveDatas loads, so that order must hold. Each list is kept
 * as a Pair of map models (first) and the source items they were built from (second). The fragment
 * is refreshed from the first halves in onResume and after the category picker returns. Source
 * lists are written back into this activity's Intent, so later reads of getIntent() see the same
 * items.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonSyntaxException;
import com.fenlara.core.model_adapters.LMItinerariesAdapter;
import com.fenlara.core.model_adapters.LMPoiItemAdapter;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.map.M2AMapControllerBusiness;
import com.fenlara.lib.map.M2AMapDatasRetrieverBusiness;
import com.fenlara.lib.map.M2aMapData;
import com.fenlara.lib.map.dialogs.MapTypeDialog;
import com.fenlara.lib.presenters.M2AMapPresenter;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.view_holders.MapInfoOverlayViewHolder;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import java.util.ArrayList;

public class M2AMapActivity extends AppCompatActivity implements ItemDetailLinkable,
        MapInfoWindowDisplayable, MapPresenterRecoverable, M2AMapDatasRetrieverBusiness.OnDatasLoadCallback {

    private static final String TAG = M2AMapActivity.class.getName();
    /**
     * When present, holds a serialized BaseItemList whose items are appended to the POIs and mark
     * the map as showing favourites.
     */
    public static final String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";
    /**
     * Read in two forms: a Parcelable ArrayList, as written by buildIntent and storeToIntent, or a
     * serialized BaseItemList.
     */
    public static final String ARG_POIS = "arg_pois";
    /**
     * Read first as a Parcelable ArrayList, then as a Serializable ArrayList when that is missing.
     */
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";

    private LMMapControllerFragment mapControllerFragment;

    /**
     * Both halves stay null until a non-empty list is loaded, and clearDatas resets the field to a
     * pair of nulls, never to null.
     */
    private Pair<ArrayList<LMPoiItem>, ArrayList<BaseItem>> poiItemsPairList = new Pair<>(null, null);
    private Pair<ArrayList<LMItineraryItem>, ArrayList<Itinerary>> itinerariesPairList = new Pair<>(null, null);

    private MapInfoOverlayViewHolder mapInfoOverlayViewHolder;

    /**
     * True only while the last loaded Intent carried EXTRA_FAVOURITES; it is forwarded to the
     * category picker.
     */
    private boolean isMapItemFav;
    /**
     * Set from the first Intent whose options extra is non-empty and never replaced after that.
     */
    @Nullable
    private String mapStyleJson;
    /**
     * Loaded in retrieveDatas; setupPresenter and onCreate call isEnabled on it, so it must be set
     * before either runs.
     */
    private OfflineMapAddon offlineMapAddon;

    /**
     * Stays null when setupPresenter does not find the content view.
     */
    private M2AMapPresenter m2AMapPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (MainActivity.isAudioStopped) {
            MainActivity.isAudioStopped = Boolean.FALSE;
        }

        // Must run before setupPresenter and the fragment build, which read offlineMapAddon,
        // mapStyleJson and the pair lists that it fills.
        retrieveDatas();

        setupPresenter();

        M2AMapControllerBusiness mapControllerBusiness = new M2AMapControllerBusiness();
        // Only the map models are passed; the source items stay in this activity for the picker
        // and Evvivo buttons.
        mapControllerFragment = mapControllerBusiness.retrieveAndBuildMapControllerFragment(
                getSupportFragmentManager(),
                poiItemsPairList.first,
                itinerariesPairList.first,
                mapStyleJson,
                offlineMapAddon.isEnabled());
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        m2AMapPresenter.onActivityStart(mapControllerFragment, getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapControllerFragment != null) {
            ArrayList<LMPoiItem> poisList = poiItemsPairList != null ? poiItemsPairList.first : null;
            ArrayList<LMItineraryItem> itinerariesList = itinerariesPairList != null ? itinerariesPairList.first : null;
            // The stored key of the last selected map item lets this refresh restore that
            // selection; the refresh in onActivityResult passes no key.
            String mapSelectedPoiKey = new MapSelectedItemBusiness().retrieveSelectedItemKey(M2aApp.getInstance());

            mapControllerFragment.refreshData(new LMMapDatas(poisList, itinerariesList, mapSelectedPoiKey), true, m2AMapPresenter.progressBar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset for every result; retrieveFavouritesItems sets it again only if the returned data
        // carries EXTRA_FAVOURITES.
        isMapItemFav = false;
        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            // Any request code is handled. The returned items replace the current ones, which the
            // picker listener cleared before launching, and are also copied into this activity's
            // own Intent.
            retrieveDatasFromIntent(data);
            mapControllerFragment.refreshData(new LMMapDatas(poiItemsPairList.first, itinerariesPairList.first), true, m2AMapPresenter.progressBar);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Previous-screen data is read first so that non-empty Intent lists override it; a missing or
     * empty Intent list leaves the previous-screen data in place.
     */
    private void retrieveDatas() {
        retrieveDatasFromPreviousActivity();

        retrieveDatasFromIntent(getIntent());

        M2AddonsFactory<OfflineMapAddon> addonFactory = new M2AddonsFactory<>();
        offlineMapAddon = addonFactory.get(M2AddonsConstants.ADDONS_NAMES.mapbox);
    }

    private void setupPresenter() {
        // The root content view serves as the container; if it is null, no presenter is built and
        // none of the click listeners are wired.
        View mapContainer = findViewById(android.R.id.content);
        if (mapContainer != null) {
            m2AMapPresenter = M2AMapPresenter.Builder.build(mapContainer,
                    offlineMapAddon.isEnabled(),
                    myLocationClickListener,
                    pickCategoryClickListener,
                    evvivoClickListener);
            m2AMapPresenter.stylize(mapStyleJson, getSupportFragmentManager());
            m2AMapPresenter.setupMapType(mapContainer, mapTypeClickListener);
        }
    }

    private void retrieveDatasFromIntent(Intent intent) {
        M2ALog.d(TAG, "retrieveDatasFromIntent()");

        ArrayList<Itinerary> itineraryList = null;
        ArrayList<BaseItem> baseItemList = null;
        // With a null intent only fillDatasStructures runs, with two nulls, which leaves both
        // pairs unchanged.
        if (intent != null) {
            baseItemList = retrieveAndFilterBaseItems(intent);

            if (TextUtils.isEmpty(mapStyleJson)) {
                mapStyleJson = retrieveMapStyleJson(intent);
            }

            itineraryList = retrieveItineraries(intent);
            // Copies the filtered lists into this activity's own Intent, even when intent is a
            // result Intent from another activity.
            storeToIntent(baseItemList, itineraryList);
        }
        fillDatasStructures(baseItemList, itineraryList);
    }

    private String retrieveMapStyleJson(Intent intent) {
        String json = null;

        Bundle bundle = intent.getExtras();
        // The tab intent and buildIntent both write the options under this key. Returns null
        // when the extras or the key are absent.
        if(bundle != null && bundle.containsKey("com.fenlara.extra.options")) {
            try {
                json = bundle.getString("com.fenlara.extra.options");
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }

        return json;
    }

    /**
     * Replaces a pair only for a non-empty list, so empty input keeps whatever was loaded before,
     * for example from the previous screen.
     */
    private void fillDatasStructures(@Nullable ArrayList<BaseItem> baseItemList, @Nullable ArrayList<Itinerary> itineraryList) {
        if (baseItemList != null && !baseItemList.isEmpty()) {
            ArrayList<LMPoiItem> lmPoiItems = (ArrayList<LMPoiItem>) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(baseItemList);
            poiItemsPairList = new Pair<>(lmPoiItems, baseItemList);
        }

        if (itineraryList != null && !itineraryList.isEmpty()) {
            ArrayList<LMItineraryItem> lmItineraryItemList = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraryList);
            itinerariesPairList = new Pair<>(lmItineraryItemList, itineraryList);
        }
    }

    private ArrayList<Itinerary> retrieveItineraries(Intent intent) {
        ArrayList<Itinerary> itineraryList = null;
        itineraryList = intent.getParcelableArrayListExtra(ARG_ITINERARIES);
        if (itineraryList == null) {
            itineraryList = retrieveItinerariesFromCategoryMenu(intent);
        }
        return itineraryList;
    }

    private ArrayList<Itinerary> retrieveItinerariesFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<Itinerary> itineraryList = null;
        if (intent.getSerializableExtra(ARG_ITINERARIES) != null) {
            itineraryList = (ArrayList<Itinerary>) intent.getSerializableExtra(ARG_ITINERARIES);
        }
        return itineraryList;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveAndFilterBaseItems(@NonNull Intent intent) {
        ArrayList<BaseItem> baseItemList = null;
        baseItemList = intent.getParcelableArrayListExtra(ARG_POIS);
        if (baseItemList == null) {
            baseItemList = retrieveItemsFromCategoryMenu(intent);
        }
        baseItemList = retrieveFavouritesItems(intent, baseItemList);
        if (baseItemList != null && !baseItemList.isEmpty()) {
            baseItemList = removeNonPoiItems(baseItemList);
        }
        return baseItemList;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveFavouritesItems(@NonNull Intent intent, ArrayList<BaseItem> baseItemList) {
        isMapItemFav = false;
        if (intent.getSerializableExtra(EXTRA_FAVOURITES) != null) {
            isMapItemFav = true;
            BaseItemList list = (BaseItemList) intent.getSerializableExtra(EXTRA_FAVOURITES);
            if (baseItemList == null && list != null) {
                baseItemList = new ArrayList<>(list.size());
            }
            if (list != null) {
                baseItemList.addAll(list.get());
            }
        }
        return baseItemList;
    }

    @Nullable
    private ArrayList<BaseItem> retrieveItemsFromCategoryMenu(@NonNull Intent intent) {
        ArrayList<BaseItem> baseItemList = null;
        if (intent.getExtras() != null && intent.getExtras().getSerializable(ARG_POIS) != null) {
            BaseItemList list = (BaseItemList) intent.getExtras().getSerializable(ARG_POIS);
            if (list != null) {
                baseItemList = (ArrayList<BaseItem>) list.get();
            }
        }
        return baseItemList;
    }

    @Override
    public void onLoadDatas(M2aMapData m2aMapData) {
    }

    /**
     * Loads the item in the background and opens its detail.
     */
    @Override
    public void linkOnItemDetail(String id) {
        // The database read runs off the main thread. onPostExecute runs on the main thread and
        // opens the item only when this activity is hosted in a MainActivity.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step finishes.
            private Item item;

            @Override
            protected Object doInBackground(Object[] voids) {
                item = DataAdapter.getInstance(M2aApp.getInstance()).getItem(id);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (getParent() instanceof MainActivity) {
                    ((MainActivity) getParent()).showGenericItem(item);
                }
            }
        };

        task.execute();
    }

    @Override
    public LMMapInfoViewHolder getInfoWindow(LMPoiItem poi) {
        M2ALog.d(TAG, String.format("getInfoWindow() for item: %s", poi.getMyId()));
        Item item = DataAdapter.getInstance(this).getItem(poi.getMyId());

        if (mapInfoOverlayViewHolder == null) {
            mapInfoOverlayViewHolder = MapInfoOverlayViewHolder.Builder.build(this);
        }
        mapInfoOverlayViewHolder.fill(item);

        M2ALog.d(TAG, String.format("getInfoWindow() returning view!=null? %s", mapInfoOverlayViewHolder.viewContainer != null));

        return mapInfoOverlayViewHolder;
    }

    @Override
    public MapPresenter getMapPresenter() {
        return this.m2AMapPresenter;
    }

    /**
     * Retrieves data from the previous activity. When it is an item screen, the data is
     * also stored to the Intent.
     */
    private void retrieveDatasFromPreviousActivity() {
        // getParent() is non-null only when this activity is embedded in another one, which the
        // cast below treats as a MainActivity.
        if (getParent() != null) {
            Activity previousActivity = ((MainActivity) getParent()).getPrevious();
            if (previousActivity != null) {
                BaseItemList baseItemList = null;
                ArrayList<Itinerary> itineraries = null;

                // Any subclass of GenericListActivity matches here, while the next branch matches
                // ItemTabActivity and ImageGrid by exact class only.
                if (GenericListActivity.class.isAssignableFrom(previousActivity.getClass())) {
                    GenericListActivity list = (GenericListActivity) previousActivity;
                    baseItemList = removeNonPoiItems(list.getList());
                    itineraries = list.getItineraries();
                } else if (ItemTabActivity.class.equals(previousActivity.getClass()) || ImageGrid.class.equals(previousActivity.getClass())) {
                    Item item;
                    if (ImageGrid.class.equals(previousActivity.getClass())) {
                        ImageGrid image = (ImageGrid) previousActivity;
                        item = image.getItem();
                        itineraries = image.getItineraries();
                    } else {
                        ItemTabActivity itemActivity = (ItemTabActivity) previousActivity;
                        item = itemActivity.getItem();
                        itineraries = itemActivity.getItineraries();
                    }
                    // For a POI item, the whole list of its parent category is loaded, so the map
                    // shows the item together with its siblings; a non-POI item contributes only
                    // its itineraries.
                    if (item.isPoi()) {
                        baseItemList = new BaseItemList();
                        Category category = DataAdapter.getInstance(getBaseContext()).getCategory(item.parent);
                        baseItemList.add(DataAdapter.getInstance(getBaseContext()).getList(category));
                    }
                    // Only the item-screen branch writes to the Intent; data from list screens
                    // goes straight into the pairs below.
                    if (baseItemList != null && baseItemList.get() != null) {
                        this.storeToIntent((ArrayList<BaseItem>) baseItemList.get(), itineraries);
                    }
                }

                // Builds the pairs as fillDatasStructures does, except that an empty item list is
                // still accepted here as long as it is not null.
                if (baseItemList != null && baseItemList.get() != null) {
                    ArrayList<LMPoiItem> poiItemList = (ArrayList<LMPoiItem>) LMPoiItemAdapter.buildPoiItemListFromBaseItemList(baseItemList.get());
                    poiItemsPairList = new Pair<>(poiItemList, (ArrayList<BaseItem>) baseItemList.get());
                }

                if (itineraries != null && !itineraries.isEmpty()) {
                    ArrayList<LMItineraryItem> lmItineraryItemList = LMItinerariesAdapter.buildLMItinerariesListFromItineraries(itineraries);
                    itinerariesPairList = new Pair<>(lmItineraryItemList, itineraries);
                }
            }
        }
    }

    /**
     * M2AMap displays only Item with coordinates, but some GenericListActivity could be NO POI
     */
    private static ArrayList<BaseItem> removeNonPoiItems(ArrayList<BaseItem> src) {
        ArrayList<BaseItem> dst = null;
        // Null or empty input returns null; otherwise a new list keeps only the POIs in their
        // original order and may come out empty.
        if(src != null && !src.isEmpty()) {
            dst = new ArrayList<>(src.size());
            for (BaseItem baseItem : src) {
                if(baseItem.isPoi()) {
                    dst.add(baseItem);
                }
            }
        }
        return dst;
    }

    /**
     * Does nothing when listBaseItem is null; itineraries are written even when null, which
     * replaces any earlier itinerary extra. setIntent keeps later getIntent calls returning this
     * updated Intent.
     */
    private void storeToIntent(ArrayList<BaseItem> listBaseItem, ArrayList<Itinerary> listItineraries) {
        M2ALog.d(TAG, "storeToIntent");
        if (listBaseItem != null && getIntent() != null) {
            Intent tempIntent = getIntent();
            tempIntent.putParcelableArrayListExtra(ARG_POIS, listBaseItem);
            tempIntent.putParcelableArrayListExtra(ARG_ITINERARIES, listItineraries);
            setIntent(tempIntent);
        }
    }

    /**
     * M2AMap displays only Item with coordinates, but some GenericListActivity could be NO POI
     */
    private BaseItemList removeNonPoiItems(BaseItemList src) {
        BaseItemList dst = null;
        // Unlike the ArrayList overload, an empty source gives an empty BaseItemList rather than
        // null.
        if(src != null) {
            dst = new BaseItemList();
            for (BaseItem baseItem : src.get()) {
                if(baseItem.isPoi()) {
                    dst.add(baseItem);
                }
            }
        }
        return dst;
    }

    /**
     * Null or empty lists and an empty style are left out, and the style goes under the options
     * key that retrieveMapStyleJson reads.
     */
    public static Intent buildIntent(Activity context, ArrayList<BaseItem> baseItemList, ArrayList<Itinerary> itineraryList, String mapStyleJson) {
        Intent intent = new Intent(context, M2AMapActivity.class);
        if (baseItemList != null && !baseItemList.isEmpty()) {
            intent.putParcelableArrayListExtra(ARG_POIS, baseItemList);
        }

        if (!TextUtils.isEmpty(mapStyleJson)) {
            intent.putExtra("com.fenlara.extra.options", mapStyleJson);
        }

        if (itineraryList != null && !itineraryList.isEmpty()) {
            intent.putParcelableArrayListExtra(ARG_ITINERARIES, itineraryList);
        }

        return intent;
    }

    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseItemList baseItemList = null;
            ArrayList<BaseItem> baseItems = poiItemsPairList.second;
            if (baseItems != null) {
                baseItemList = new BaseItemList(baseItems);
            }
            CategoryPickerActivity.launch(M2AMapActivity.this, baseItemList, isMapItemFav);
            clearDatas();
        }
    };

    private View.OnClickListener myLocationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Centering on current location");
            if (mapControllerFragment != null) {
                mapControllerFragment.centerOnMyLocation();
            }
        }
    };
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mapControllerFragment != null) {
                mapControllerFragment.launchMapTypeChooserAlert(MapTypeDialog.newInstance(mapControllerFragment));
            }
        }
    };

    /**
     * Resets to pairs of nulls rather than null, so reads of first and second return null instead
     * of throwing.
     */
    private void clearDatas() {
        poiItemsPairList = new Pair<>(null, null);
        itinerariesPairList = new Pair<>(null, null);
    }

    private View.OnClickListener evvivoClickListener = new View.OnClickListener() {

        // Forwards the current source items, wrapped even when null, to the hosting MainActivity,
        // and does nothing when it is not hosted in one.
        @Override
        public void onClick(View v) {
            M2ALog.d(TAG, "Firing up Evvivo Selection");
            ArrayList<BaseItem> baseItems = null;
            if (poiItemsPairList != null && poiItemsPairList.second != null) {
                baseItems = poiItemsPairList.second;
            }
            if (getParent() instanceof MainActivity) {
                ((MainActivity) getParent()).showEvvivoMap(new BaseItemList(baseItems));
            }
        }
    };
}
