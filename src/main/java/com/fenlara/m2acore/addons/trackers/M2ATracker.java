package com.fenlara.m2acore.addons.trackers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

/**
 *
 * <h1>Abstract to implement to create a new tracker. Don't use this class
 * directly</h1>
 *
 */
public abstract class M2ATracker extends M2Addon {

    private static final String TAG = M2ATracker.class.getCanonicalName();


    /**
     * <H1>Implement your tracking, if it is necessary.</H1>
     *
     */
    public abstract void initializeReferrerReceiver(Context applicationContext, Intent intent);



    /**
     * <H1>YOU MUST IMPLEMENT THIS CALL TO TRACK SCREEN EVENTS IN UR TRACKER</H1>
     *
     * @param eventTagName the name of the screen to track
     */

    public abstract void trackScreen(@NonNull String eventTagName);


    /**
     * <H1>YOU MUST IMPLEMENT THIS CALL TO TRACK EVENTS IN UR TRACKER</H1>
     *
     * @param screenName         the screen that the user is seeing when the track takes place
     * @param eventTagName       the tag of the event
     * @param eventNotablePlace  a notable place shown in the screen, like an address or a name
     * @param eventStringValue   a string to be tracked
     * @param extraParams        additional key/value pairs to be tracked
     */
    public abstract void trackEvent(@NonNull String screenName, @Nullable String eventTagName
            , @Nullable String eventNotablePlace, @Nullable String eventStringValue,
                                    @Nullable Map<String, String> extraParams);

    /**
     * Checks whether the given name is a known tracker
     * @param trackerName
     * @return true if the tracker name is inside the enum
     */
    public static boolean isATracker(String trackerName) {
        // valueOf never returns null, so the result is true exactly when no exception is thrown. A
        // null name, or one that is not an exact, case-sensitive TRACKER_NAMES constant, is logged
        // as a warning and gives false.
        boolean isTracker = false;
        try {
            M2AddonsConstants.TRACKER_NAMES tracker = M2AddonsConstants.TRACKER_NAMES.valueOf(trackerName);
            isTracker = tracker != null;
        } catch (Exception e) {
            M2ALog.w(TAG, String.format("%s is not a tracker", trackerName));
        }

        // Written for both outcomes, so every lookup leaves a trace with the name and its result.
        M2ALog.d(TAG, String.format("isATracker(), the name: %s, is a tracker: %s", trackerName, isTracker));
        return isTracker;
    }
}
