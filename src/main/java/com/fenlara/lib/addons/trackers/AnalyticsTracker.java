/*
 * Sends events and screen views to Google Analytics through one shared tracker instance. When
 * enabled, initialize creates an Analytics tracker for the configured key with automatic activity
 * tracking turned on. trackEvent turns the category, action, label, numeric value and extra
 * parameters into an event hit, and trackScreen sets the screen name and sends a screen-view hit.
 * Referrer intents go to the campaign receiver, and every sending method does nothing when the
 * tracker is disabled.
 */
package com.fenlara.lib.addons.trackers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.addons.trackers.M2ATracker;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.Map;

public class AnalyticsTracker extends M2ATracker {
    private static final String TAG = AnalyticsTracker.class.getName();
    private static AnalyticsTracker instance;
    /**
     * Stays null unless initialize ran while the tracker was enabled.
     */
    protected Tracker mGaTracker = null;

    private AnalyticsTracker(){}
    /**
     * The private constructor together with this lazy creation keeps a single instance.
     */
    protected static AnalyticsTracker getInstance(){
        if(AnalyticsTracker.instance == null){
            AnalyticsTracker.instance = new AnalyticsTracker();
        }
        return AnalyticsTracker.instance;
    }

    @Override
    public void initialize(@NonNull Application app, @NonNull AddonJson addonJson) {
        super.initialize(app, addonJson);
        if(isEnabled()){
            mGaTracker = GoogleAnalytics.getInstance(app.getBaseContext()).newTracker(key);
            mGaTracker.enableAutoActivityTracking(true);
        }
    }

    @Override
    public void trackEvent(@NonNull String category, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraParams) {
        M2ALog.d(TAG, String.format("trackEvent() for event: %s, is enabled: %s", category, isEnabled()));
        if(isEnabled()) {
            Map<String, String> eventParamsMap = buildEventMap(category, action, label, value, extraParams);
            mGaTracker.send(eventParamsMap);
        }
    }

    /**
     * Blank action, label or value fields are left out of the hit, while the category is always
     * set.
     */
    protected Map<String, String> buildEventMap(@NonNull String category, @Nullable String action, @Nullable String label, @Nullable String value, @Nullable Map<String, String> extraParams) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        if (action != null && !action.trim().isEmpty()) {
            eventBuilder.setAction(action);
        }
        if (label != null && !label.trim().isEmpty()) {
            eventBuilder.setLabel(label);
        }
        if (value != null && !value.trim().isEmpty()) {
            try {
                // The value must parse as a long: "42" becomes 42, while "4.5" throws, is logged,
                // and the hit is built without a value.
                eventBuilder.setValue(Long.valueOf(value));
            } catch (NumberFormatException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            // Extra parameters are copied into the hit as raw fields.
            eventBuilder.setAll(extraParams);
        }
        return eventBuilder.build();
    }

    @Override
    public void trackScreen(@NonNull String screenName) {
        M2ALog.d(TAG, String.format("trackScreen() called with: screenName = [%s], is enabled: %s", screenName, isEnabled()));
        if(isEnabled()) {
            // The screen name stays set on the tracker, so later hits sent through it carry the
            // name as well.
            mGaTracker.setScreenName(screenName);
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void initializeReferrerReceiver(Context context, Intent intent) {
        if(isEnabled()) {
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }

}
