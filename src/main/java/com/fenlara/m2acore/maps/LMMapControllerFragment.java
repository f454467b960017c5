/*
 * Base class for map fragments. When created, it reads POIs, itineraries, the selected POI id and
 * a style JSON from its arguments into fields for subclasses. It also records whether the plain or
 * the satellite style is current. Subclasses draw through the abstract refresh, clear and center
 * methods. Info-window and detail-link handlers are taken from the host activity first, then the
 * parent fragment.
 */
package com.fenlara.m2acore.maps;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapTypeBusiness;
import com.fenlara.m2acore.maps.interfaces.ItemDetailLinkable;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.util.ArrayList;

public abstract class LMMapControllerFragment extends Fragment implements LMMapCustomizable {
    /**
     * Default camera zoom and the closer zoom for a selected item; they are static and not final,
     * so a change applies to every instance.
     */
    public static int MAP_ZOOM_LEVEL = 13;
    public static int MAP_ZOOM_SELECTED_ITEM_LEVEL = 20;

    public enum MAP_TYPE {STYLE_MAP, STYLE_SATELLITE}

    public static final String ARG_POIS = "arg_pois";
    public static final String ARG_POIS_JSON = "arg_pois_json";
    public static final String ARG_SELECTED_POI = "arg_selected_poi";
    public static final String ARG_ITINERARIES = "arg_itineraries";
    public static final String ARG_ITINERARIES_JSON = "arg_itineraries_json";
    public static final String ARG_MAP_STYLE = "arg_map_style";
    public static final String ARG_MAP_STYLE_JSON = "arg_map_style_json";

    private static final String TAG = LMMapControllerFragment.class.getName();

    public class NoLinkableHelperException extends RuntimeException {
    }

    public class NoInfoWindowHelperException extends RuntimeException {
    }

    @Nullable
    protected LMPoiItem selectedItem;
    public LMMapStyle mapStyle;
    @Nullable
    protected ArrayList<LMPoiItem> poiList;
    @Nullable
    protected String mapStyleJson;
    @Nullable
    protected ArrayList<LMItineraryItem> itineraryList;
    protected MapInfoWindowDisplayable mapInfoWindowHelper;
    protected ItemDetailLinkable itemDetailLinkHelper;
    @Nullable
    protected ProgressBar progressBar;
    /**
     * Holds a MAP_TYPE ordinal, 0 for STYLE_MAP and 1 for STYLE_SATELLITE; the constructor starts
     * it at STYLE_MAP.
     */
    public int currentMapType;

    public LMMapControllerFragment() {
        currentMapType = MAP_TYPE.STYLE_MAP.ordinal();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M2ALog.d(TAG, "onCreate()");
        // Keeps the parsed lists and the current map type when the host activity is recreated, so
        // the arguments are not parsed again.
        setRetainInstance(true);
        retrieveDatas();
    }

    public abstract void centerOnMyLocation();

    public abstract void onInfoWindowClick(String info);

    /**
     * MapTypeBusiness parses the JSON, and the given customizable is passed along as the target
     * for the result.
     */
    public void retrieveMapStyleAsync(@NonNull LMMapCustomizable customizable, @NonNull String json) {
        MapTypeBusiness.retrieveTypeFromJsonAsync(json, customizable);
    }

    /**
     * The chooser opens only when the device is online; offline a warning toast is shown instead,
     * and a detached fragment does nothing.
     */
    public void launchMapTypeChooserAlert(@NonNull DialogFragment alert) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (M2ANetworkHelper.isOnline(activity)) {
                alert.show(activity.getSupportFragmentManager(), "alertDialog");
            } else {
                M2AToastHelper.showWarningToast(activity, getString(R.string.map_change_map_type_msg));
            }
        }
    }

    /**
     * Call only once attached. The activity wins when both hosts implement the interface, and a
     * host that implements neither makes this throw NoInfoWindowHelperException.
     */
    protected void initMapInfoOverlayStructures() {
        if (getActivity() instanceof MapInfoWindowDisplayable) {
            mapInfoWindowHelper = (MapInfoWindowDisplayable) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof MapInfoWindowDisplayable) {
            mapInfoWindowHelper = (MapInfoWindowDisplayable) getParentFragment();
        } else {
            throw new NoInfoWindowHelperException();
        }
    }

    /**
     * Uses the same lookup order as the info-window helper and throws NoLinkableHelperException
     * when neither host implements ItemDetailLinkable.
     */
    protected void initItemDetailLinkator() {
        if (getActivity() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof ItemDetailLinkable) {
            itemDetailLinkHelper = (ItemDetailLinkable) getParentFragment();
        } else {
            throw new NoLinkableHelperException();
        }
    }

    public void retrieveDatas() {
        if (getArguments() != null) {
            String poisJson = getArguments().getString(ARG_POIS_JSON);
            // POI JSON takes priority. A missing or empty JSON string falls back to the parcelable
            // list, which may itself be null.
            if (!TextUtils.isEmpty(poisJson)) {
                poiList = new LMPoiItem.Builder().buildItemList(poisJson);
            } else {
                poiList = getArguments().getParcelableArrayList(ARG_POIS);
            }
            itineraryList = getArguments().getParcelableArrayList(ARG_ITINERARIES);
            // The style JSON is replaced only when the argument is present, so an earlier value
            // stays otherwise.
            if (getArguments().getString(ARG_MAP_STYLE_JSON) != null) {
                mapStyleJson = getArguments().getString(ARG_MAP_STYLE_JSON);
            }
            // With arguments present a selected item is always built, holding only an id, which is
            // null when ARG_SELECTED_POI is absent. Without arguments selectedItem stays null.
            selectedItem = new LMPoiItem();
            selectedItem.setMyId(getArguments().getString(ARG_SELECTED_POI));
        }
    }

    //****** LMMap Customizable implementation ******
    public void setSatelliteType() {
        // Only records the choice as an ordinal; nothing here redraws the map.
        currentMapType = MAP_TYPE.STYLE_SATELLITE.ordinal();
    }

    public void setNormalType() {
        currentMapType = MAP_TYPE.STYLE_MAP.ordinal();
    }

    public abstract void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean moveCamera, @Nullable ProgressBar formProgressBar);

    public abstract void refreshItineraries(ArrayList<LMItineraryItem> itineraryList, boolean moveCamera, @Nullable ProgressBar formProgressBar);

    public abstract void clearItineraryList();

    public abstract void clearPOIList();

    public abstract void refreshData(LMMapDatas mapData, boolean reloadData, @Nullable ProgressBar formProgressBar);

}
