/*
 * Base type for addons. initialize marks an addon as enabled and copies its name and key from the
 * parsed JSON values. The static check tells whether a string matches a constant of the
 * addon-names enum.
 */
package com.fenlara.m2acore.addons.models;

import android.app.Application;

import androidx.annotation.NonNull;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public abstract class M2Addon {
    private static final String TAG = M2Addon.class.getCanonicalName();

    private boolean isEnabled = false;

    public String name;

    public String key;

    /**
     * Must run before isEnabled reports true. The flag starts false, and nothing here resets it.
     */
    public void initialize(@NonNull Application mainApplication, @NonNull AddonJson addonValues) {
        M2ALog.d(TAG, "initialize()");
        isEnabled = true;

        name = addonValues.name;
        key = addonValues.key;
    }

    public static boolean isAnAddon(String addonName) {
        boolean isAddon = false;
        try {
            // valueOf throws for a null or unknown name, and the catch turns that into a false
            // result.
            M2AddonsConstants.ADDONS_NAMES addon = M2AddonsConstants.ADDONS_NAMES.valueOf(addonName);
            isAddon = addon != null;
        } catch (Exception e) {
            M2ALog.w(TAG, String.format("%s is not an addon", addonName));
        }

        M2ALog.d(TAG, String.format("isAnAddon(), the name: %s, is an addon: %s", addonName, isAddon));
        return isAddon;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
