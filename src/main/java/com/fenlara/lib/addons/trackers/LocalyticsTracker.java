/*
 * Sends events and screens to Localytics through one shared instance. When enabled, initialize
 * auto-integrates the SDK with the application and key. trackEvent packs the action, label, value
 * and extra parameters into a string map tagged with the category, and trackScreen tags the
 * screen. Referrer intents and push registration ids are forwarded to the SDK, and every SDK call
 * is skipped when the tracker is disabled.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.localytics.android.Localytics;
import com.localytics.android.ReferralReceiver;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsTracker extends M2ATracker {

    private static final String TAG = LocalyticsTracker.class.getName();
    public static LocalyticsTracker instance;

    private LocalyticsTracker(){}

    protected static LocalyticsTracker getInstance(){
        M2ALog.d(TAG, String.format("getInstance() called with instance!=null: %s", instance!=null?true:false));
        // The private constructor plus this lazy creation keep a single instance.
        if(LocalyticsTracker.instance == null){
            LocalyticsTracker.instance = new LocalyticsTracker();
        }
        return LocalyticsTracker.instance;
    }

    @Override
    public void initialize(@NonNull Application application, @NonNull AddonJson addonJson) {
        M2ALog.d(TAG, "build()");
        super.initialize(application, addonJson);
        if(isEnabled()) {
            Localytics.autoIntegrate(application, key);
        }
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        M2ALog.d(TAG, String.format("initializeReferrerReceiver(), isEnabled=%s", isEnabled()));
        if(isEnabled()) {
            new ReferralReceiver().onReceive(context, intent);
        }
    }

    @Override
    public void trackScreen(@NonNull String screenName) {
        M2ALog.d(TAG, String.format("trackScreen(), isEnabled=%s", isEnabled()));
        if(isEnabled()) {
            Localytics.tagScreen(screenName);
        }
    }
    @Override
    public void trackEvent(@NonNull String category, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraParams) {
        M2ALog.d(TAG, String.format("trackEvent(), isEnabled=%s", isEnabled()));
        if(isEnabled()) {
            // Blank fields are dropped. Extras are added last, so an extra with the key action,
            // label or value replaces the standard one: action "buy" with extras {action: "sell"}
            // sends "sell".
            Map<String, String> params = new HashMap<>();
            if (action != null && !action.trim().isEmpty()) {
                params.put("action", action);
            }
            if (label != null && !label.trim().isEmpty()) {
                params.put("label", label);
            }
            if (value != null && !value.trim().isEmpty()) {
                params.put("value", value);
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            Localytics.tagEvent(category, params);
        }
    }

    /**
     * Hands a push registration id to the SDK; it is ignored when the tracker is disabled.
     */
    public void registerPushRegistrationId(String regid) {
        M2ALog.d(TAG, String.format("registerPushRegistrationId() with id: %s, for Localytics isEnabled: %s",regid, isEnabled()));
        if(isEnabled()) {
            Localytics.setPushRegistrationId(regid);
        }
    }

}
