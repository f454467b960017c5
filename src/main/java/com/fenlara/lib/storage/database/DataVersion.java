/*
 * Pulls two values out of a configuration XML during a parse and stores each in shared
 * preferences. The caller passes every start tag name to these static methods in document order.
 * The dataVersion attribute is saved from the application tag. The text of a lastUpdate tag is
 * saved only after a configuration tag has been seen, which is tracked in static flags between
 * calls.
 */
package com.fenlara.lib.storage.database;

import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

public class DataVersion {
    private static final String TAG = "DataVersion";
    public static final String TAG_DATAVERSION = "dataVersion";
    private static final String TAG_APPLICATION = "application";

    /**
     * Static and only ever set to true, so once set they hold for every later call in the process.
     */
    private static boolean insideConfigurationTag;
    private static boolean insidePreviousLastUpdateTag;

    public static final String TAG_LASTUPDATE = "lastUpdate";

    /**
     * Only the application tag is read; any other tag returns an empty string. If the read or the
     * save throws, the error is logged and whatever was read so far is returned.
     */
    public static String readAndStoreDataVersionTag(M2aXmlParser xpp, String xmlTag) {
        String dataVersion = "";

        if (xmlTag.equalsIgnoreCase(TAG_APPLICATION)) {
            try {
                dataVersion = xpp.getAttributeValue(null, TAG_DATAVERSION);
                M2APreferenceHelper.saveToSharedPreferences(M2aApp.getInstance(),
                        TAG_DATAVERSION,
                        dataVersion);
            } catch (Exception e) {
                M2ALog.e(TAG, "DataVersion parse value fails:   " + Log.getStackTraceString(e));
            }
        }

        return dataVersion;
    }

    public static void storeDataVersion(String dataVersion) {
        M2aApp instance = M2aApp.getInstance();
        // Skips the save, without error, when no app instance exists.
        if (instance != null) {
            M2APreferenceHelper.saveToSharedPreferences(instance,
                    TAG_DATAVERSION, dataVersion);
        }
    }

    // Reads and stores the text of a lastUpdate tag once a configuration tag has been seen
    public static String readAndStoreLastUpdateTag(M2aXmlParser xpp, String xmlTag) {
        String lastUpdate;

        if (xmlTag.equalsIgnoreCase("configuration")) {
            insideConfigurationTag = true;
        }

        if (insideConfigurationTag && (xmlTag.equalsIgnoreCase(DataVersion.TAG_LASTUPDATE))) {
            insidePreviousLastUpdateTag = true;
        }

        // Because the step above sets the flag on the same condition, this runs for every
        // lastUpdate tag after a configuration tag. nextText also moves the parser past the tag's
        // end.
        if (insidePreviousLastUpdateTag && (xmlTag.equalsIgnoreCase(DataVersion.TAG_LASTUPDATE))) {
            try {
                lastUpdate = xpp.nextText();

                if (M2aApp.getInstance() != null) {
                    M2APreferenceHelper.saveToSharedPreferences(M2aApp.getInstance(),
                            TAG_LASTUPDATE, lastUpdate);
                }
                return lastUpdate;

            } catch (Exception e) {

                M2ALog.e(TAG, "LastUpdate parse value fail:   " + Log.getStackTraceString(e));
                // Null means a read or save failure here. It is also returned for any tag that is
                // not a qualifying lastUpdate.
                return null;
            }
        }

        return null;
    }

}
