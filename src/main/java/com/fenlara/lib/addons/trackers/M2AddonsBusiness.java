/*
 * Loads add-on definitions from an asset JSON file and turns them into M2Addon models. The raw
 * text is read through AssetHelper and parsed by the supplied AddonsJsonAdapter into AddonJson
 * entries. Null entries are dropped, and the rest are converted by the supplied M2AddonsAdapter.
 * The add-on count and the elapsed time are logged, and null is returned when the file yields no
 * text.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Collections;
import java.util.List;

public class M2AddonsBusiness {
    private final static String TAG = M2AddonsBusiness.class.getCanonicalName();
    public static final String ADDONS_JSON_FILE_PATH = "addons.json";

    public @Nullable String retrieveJsonFromFile(Context context, @NonNull String path) {
        M2ALog.d(TAG, String.format("retrieveJsonFromFile() from file: %s", path));
        // Whatever AssetHelper returns is passed straight through. A null result is treated by
        // setupAddonsFromJsonFile as "no add-ons".
        return AssetHelper.assetToString(context, path);
    }

    public @Nullable List<M2Addon> setupAddonsFromJsonFile(Application application, String path, AddonsJsonAdapter jsonAdapter, M2AddonsAdapter m2AddonsAdapter) {
        M2ALog.d(TAG, "setupAddonsFromJsonFile()");
        final long startAddonsSetupTime = System.currentTimeMillis();
        List<M2Addon> myAddonsFromJson = null;

        final String jsonString = retrieveJsonFromFile(application.getBaseContext(), path);
        // Null or empty file content skips parsing entirely, so the method returns null rather
        // than an empty list.
        if (jsonString != null && ! jsonString.isEmpty()) {
            List<AddonJson> addonsFromJsonList = jsonAdapter.adaptListFromJson(jsonString);
            //in case there is some wrong element, remove it and don't consider it in addons
            addonsFromJsonList.removeAll(Collections.<AddonJson>singleton(null));
            myAddonsFromJson = m2AddonsAdapter.adaptAddonsJsonObListToM2AddonList(application, addonsFromJsonList);
        }

        if (myAddonsFromJson != null) {
            M2ALog.d(TAG, String.format("successfully initialized %s addons", myAddonsFromJson.size()));
        }

        final long endAddonsSetupTime = System.currentTimeMillis();
        // Wall-clock time that covers the file read, the JSON parse and the model conversion.
        M2ALog.d(TAG, String.format("time to load ADDONS: %s ms", String.valueOf(endAddonsSetupTime - startAddonsSetupTime)));

        return myAddonsFromJson;
    }
}
