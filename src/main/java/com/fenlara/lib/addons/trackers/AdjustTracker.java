/*
 * Connects the Adjust SDK to the tracker interface. initialize starts the SDK in production mode
 * with the configured key, and events are sent with only their category as the event token. Screen
 * tracking does nothing, and referrer intents are forwarded to the SDK's receiver. Each call is
 * skipped when the tracker is disabled, and getInstance hands out one shared instance.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public class AdjustTracker extends M2ATracker {

    private static final String TAG = AdjustTracker.class.getName();
    public static AdjustTracker instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    protected static AdjustTracker getInstance() {
        M2ALog.d(TAG, String.format("getInstance() called with instance!=null: %s", instance != null ? true : false));
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    @Override
    public void initialize(@NonNull Application application, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "initialize()");
        super.initialize(application, addonJson);
        // key and isEnabled are read after super.initialize has processed the entry; an empty key
        // skips SDK setup even when the tracker is enabled.
        if(!key.isEmpty() && isEnabled()) {
            AdjustConfig config = new AdjustConfig(application.getBaseContext(), key, AdjustConfig.ENVIRONMENT_PRODUCTION);
            Adjust.onCreate(config);
        }
    }

    @Override
    public void trackEvent(@NonNull String category, @Nullable String action, @Nullable String label, @Nullable String value,  @Nullable Map<String, String> extraParams) {
        M2ALog.d(TAG, String.format("trackEvent(), isEnabled=%s", isEnabled()));
        if(isEnabled()) {
            // Action, label, value and extra parameters are ignored; only the category reaches the
            // SDK, as the event token.
            Adjust.trackEvent(new AdjustEvent(category));
        }
    }

    @Override
    public void trackScreen(@NonNull String screenName) {
        //Not Implemented
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        M2ALog.d(TAG, String.format("initializeReferrerReceiver(), isEnabled=%s", isEnabled()));
        if(isEnabled()) {
            new AdjustReferrerReceiver().onReceive(context, intent);
        }
    }


}
