/*
 * Builds or reuses the map fragment for a screen. retrieveAndBuildMapControllerFragment looks for
 * a fragment tagged "map" in the given FragmentManager and returns it if found. Otherwise
 * getMapControllerFragment picks an offline or online implementation and creates it by reflection,
 * and the new fragment is added to fl_map_container. Each reflective helper loads a fragment class
 * by name and calls its static newInstance with the lists wrapped in LMMapDatas and the style
 * JSON.
 */
package com.fenlara.lib.map;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class M2AMapControllerBusiness {
    private static final String TAG = M2AMapControllerBusiness.class.getName();

    private static final String MAP_FRAGMENT_TAG = "map";

    public LMMapControllerFragment retrieveAndBuildMapControllerFragment(FragmentManager fragmentManager,
                                                                         ArrayList<LMPoiItem> poilist, ArrayList<LMItineraryItem> itinerarylist, String mapStyleJson, boolean isOfflineSupported) {
        // Reusing the tagged fragment keeps a second map from being added when the activity is
        // rebuilt with its fragments restored; the cast assumes whatever holds that tag is an
        // LMMapControllerFragment.
        Fragment mapFragment = fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
        LMMapControllerFragment lmMapControllerFragment = null;
        if (mapFragment != null) {
            lmMapControllerFragment = (LMMapControllerFragment) mapFragment;
        } else {
            // Any exception here is logged and swallowed, and the method then returns whatever was
            // assigned, possibly null. commit() only schedules the add, so the returned fragment
            // is not yet attached when the caller gets it.
            try {
                lmMapControllerFragment = getMapControllerFragment(isOfflineSupported, poilist, itinerarylist, mapStyleJson);
                fragmentManager.beginTransaction()
                        .add(R.id.fl_map_container, lmMapControllerFragment, MAP_FRAGMENT_TAG)
                        .commit();
            } catch(Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return lmMapControllerFragment;
    }

    @Nullable
    public LMMapControllerFragment getMapControllerFragment(boolean isOfflineSupported, ArrayList<LMPoiItem> poilist,
                                                            java.util.ArrayList<LMItineraryItem> itinerarylist, String mapStyleJson) throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        LMMapControllerFragment mapControllerFragment;
        // The flag alone chooses the class, and neither branch falls back to the other, so a class
        // that is not found reaches the caller as ClassNotFoundException.
        if (isOfflineSupported)
            mapControllerFragment = retrieveOfflineMapWithReflection(poilist, itinerarylist, mapStyleJson);
        else
            mapControllerFragment = retrieveOnlineMapWithReflection(poilist, itinerarylist, mapStyleJson);
        return mapControllerFragment;
    }

    @Nullable
    public static LMMapControllerFragment retrieveOfflineMapWithReflection(ArrayList<LMPoiItem> poilist, ArrayList<LMItineraryItem> itinerarylist, String mapStyleJson) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The class only has to be loadable at runtime. newInstance must be a public static method
        // taking exactly (LMMapDatas, String), which is why invoke gets null as its target.
        Class offlineMapFragmentClass = Class.forName("it.lastminute.offlinemaps.fragments.OfflineMapFragment");
        Method newInstance = offlineMapFragmentClass.getMethod("newInstance", LMMapDatas.class, String.class);
        // The third LMMapDatas argument is the clicked-item key, read from preferences through the
        // app singleton.
        return (LMMapControllerFragment) newInstance.invoke(null, new LMMapDatas(poilist, itinerarylist, M2APreferenceHelper.getMapClickedItemKey(M2aApp.getInstance())), mapStyleJson);
    }

    @Nullable
    public static LMMapControllerFragment retrieveOnlineMapWithReflection(ArrayList<LMPoiItem> poilist, ArrayList<LMItineraryItem> itinerarylist, String mapStyleJson) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Same lookup as the offline variant; only the loaded class differs.
        Class onlineMapFragmentClass = Class.forName("it.lastminute.onlinemaps.fragments.OnlineGMapsFragment");
        Method onlineInstance = onlineMapFragmentClass.getMethod("newInstance", LMMapDatas.class, String.class);
        return (LMMapControllerFragment) onlineInstance.invoke(null, new LMMapDatas(poilist, itinerarylist, M2APreferenceHelper.getMapClickedItemKey(M2aApp.getInstance())), mapStyleJson);
    }
}
