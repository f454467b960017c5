/*
 * Converts parsed add-on JSON entries into add-on objects. It keeps only entries for the ANDROID
 * or ANY platform and uses the name to choose either the tracker factory or the plain add-on
 * factory. The list method runs the single-entry conversion on each entry and drops the null
 * results.
 */
package com.fenlara.lib.addons.adapters;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.addons.trackers.M2ATrackerFactory;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.List;

public class M2AddonsAdapter {
    private static final String TAG = M2AddonsAdapter.class.getName();

    @Nullable
    public M2Addon adaptAddonsJsonObToM2Addon(Application app, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, String.format("adaptAddonsJsonObToM2Addon() for AddonJson with name: %s, platform: %s, key: %s", addonJson.name, addonJson.platform, addonJson.key));
        M2Addon addon = null;
        // The platform match ignores case; any other platform yields null.
        if(addonJson.platform.equalsIgnoreCase("ANDROID") || addonJson.platform.equalsIgnoreCase("ANY")) {
            M2AddonsFactory m2AddonsFactory = null;

            // Tracker names are checked first, so a name that counts as both is built by the
            // tracker factory. A name that is neither leaves the factory null and the result null.
            if (M2ATracker.isATracker(addonJson.name)) {
                m2AddonsFactory = new M2ATrackerFactory();
            } else if (M2Addon.isAnAddon(addonJson.name)) {
                m2AddonsFactory = new M2AddonsFactory();
            }

            if (m2AddonsFactory != null) {
                addon = m2AddonsFactory.build(app, addonJson);
            }
        }
        return addon;
    }

    @Nullable
    public List<M2Addon> adaptAddonsJsonObListToM2AddonList(Application app, @NonNull List<AddonJson> addonsJson) {
        M2ALog.d(TAG, "adaptAddonsJsonObListToM2AddonList()");
        // Returns a new list, which is empty when no entry converts.
        List<M2Addon> addons = new ArrayList<>();
        for(int i = 0; i < addonsJson.size(); i++){
            M2Addon addon = adaptAddonsJsonObToM2Addon(app, addonsJson.get(i));
            if(addon != null){
                addons.add(addon);
            }
        }
        return addons;
    }
}
