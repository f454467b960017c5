/*
 * Saves and reads a map style id and an augmented-reality flag in the app's private shared
 * preferences. The two values are written by separate calls. retrieveMapGeneralStyle builds a
 * MapStyleBean only when both have been stored.
 */
package com.fenlara.lib.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2AConstants;
import com.fenlara.m2acore.helpers.M2ALog;

public class MapStylePreferences {
    private static final String TAG = MapStylePreferences.class.getName();
    public static String AUGMENTED_REALITY_PREF = "augmented_reality_pref";
    /**
     * The only stored value that retrieveAugmentedRealityPresence treats as true.
     */
    public final static String AUGUMENTED_REALITY_IS_PRESENT = "1";
    private static final String STYLEID_PREF = "styleid_pref";

    /**
     * Only the style id is saved, not the bean's augmented-reality value, and nothing is stored
     * when the app singleton is null.
     */
    public static void storeMapGeneralStyle(MapStyleBean mapStyleBean) {
        String styleId = mapStyleBean.getStyleId();
        if (M2aApp.getInstance() != null) {
            storeStyleIdPresence(M2aApp.getInstance(), styleId);
        }
    }

    public static void storeAugumentedRealityPresence(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(M2AConstants.SHARED_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUGMENTED_REALITY_PREF, AUGUMENTED_REALITY_IS_PRESENT);
        // commit() writes synchronously, unlike the apply() used for the style id, so the flag is
        // on disk when this returns.
        editor.commit();
    }

    public static void storeStyleIdPresence(Context context, String styleId) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(M2AConstants.SHARED_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STYLEID_PREF, styleId);
        editor.apply();
    }

    @Nullable
    public static MapStyleBean retrieveMapGeneralStyle() {
        String styleIdResult = null;
        String augmentedRealityResult  = null;
        MapStyleBean mapStyleBean;
        if (M2aApp.getInstance() != null) {
            SharedPreferences prefs =
                    M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF,Context.MODE_PRIVATE);

            augmentedRealityResult = prefs.getString(AUGMENTED_REALITY_PREF, null);
            styleIdResult = prefs.getString(STYLEID_PREF, null);
        }


        // Both values must be non-empty. Example: a stored style id with no flag yields null, and
        // so does a missing app singleton.
        if (!TextUtils.isEmpty(augmentedRealityResult) && !TextUtils.isEmpty(styleIdResult)) {
            mapStyleBean = new MapStyleBean();
            mapStyleBean.setAugmentedReality(augmentedRealityResult);
            mapStyleBean.setStyleId(styleIdResult);
            return mapStyleBean;
        }

        return null;
    }


    public static boolean retrieveAugmentedRealityPresence() {
        M2ALog.d(TAG,"retrieveAugmentedRealityPresence()");
        SharedPreferences prefs =
                M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);
        String augumented = prefs.getString(AUGMENTED_REALITY_PREF,null);
        // Any stored value other than exactly "1", or no value at all, counts as absent.
        if (augumented != null && augumented.equals(AUGUMENTED_REALITY_IS_PRESENT)) {
            return true;
        }
        return false;
    }

}
