/*
 * Turns parsed addon JSON into an initialized addon: the JSON name is mapped to an ADDONS_NAMES
 * constant, get returns the matching instance, and build initializes it with the application. Only
 * mapbox maps to an addon, the OfflineMapAddon singleton, so every build for it re-initializes one
 * shared object.
 */
package com.fenlara.m2acore.addons;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2AddonsFactory<T extends M2Addon> {

    private static final String TAG = M2AddonsFactory.class.getName();

    @Nullable
    public T build(@NonNull Application application, @NonNull AddonJson rawAddon) {

        M2ALog.d(TAG, "build");

        T addon = null;

        try {

            // valueOf throws for a name that is not an ADDONS_NAMES constant; that, and any
            // exception from initialize, lands in the catch and build returns null.
            addon = get(M2AddonsConstants.ADDONS_NAMES.valueOf(rawAddon.name));

            if (addon != null)
                addon.initialize(application, rawAddon);

        } catch (Exception e) {
            M2ALog.e(TAG, String.format("No addon with this name: %s - %s", rawAddon.name, Log.getStackTraceString(e)));
            addon = null;
        }

        return addon;
    }


    @Nullable
    public T get(@NonNull M2AddonsConstants.ADDONS_NAMES name) {

        M2ALog.d(TAG, String.format("get: %s", name.name()));

        T addon = null;

        switch (name) {

            case mapbox:
                // The cast to T is unchecked and only holds when T is OfflineMapAddon or a
                // supertype of it.
                addon = (T) OfflineMapAddon.getInstance();
                break;
        }

        return addon;
    }
}
