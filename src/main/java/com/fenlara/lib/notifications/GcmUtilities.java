package com.fenlara.lib.notifications;

import android.content.Context;
import android.util.Log;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.LocalyticsTracker;
import com.fenlara.lib.addons.trackers.M2ATrackerFactory;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Push registration. The registration id is asked from the push service off the calling thread
 * and handed to the Localytics tracker, which passes it on only while it is enabled.
 */
public class GcmUtilities {

    private static final String TAG = GcmUtilities.class.getName();
    private static final ExecutorService REGISTRATION_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * An empty gcm_sender_id skips the registration. A failed registration is only logged.
     */
    public static void register(Context context) {
        final Context appContext = context.getApplicationContext();
        final String senderId = appContext.getString(R.string.gcm_sender_id);
        M2ALog.d(TAG, String.format("register() with sender id: %s", senderId));
        if (senderId.trim().isEmpty()) {
            M2ALog.w(TAG, "no gcm_sender_id, push registration skipped");
            return;
        }
        REGISTRATION_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String regid = GoogleCloudMessaging.getInstance(appContext).register(senderId);
                    M2ALog.d(TAG, String.format("registered with id: %s", regid));
                    registerOnTrackers(regid);
                } catch (IOException | RuntimeException e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    private static void registerOnTrackers(String regid) {
        LocalyticsTracker localyticsTracker = (LocalyticsTracker) new M2ATrackerFactory().get(M2AddonsConstants.TRACKER_NAMES.localytics);
        if (localyticsTracker != null) {
            localyticsTracker.registerPushRegistrationId(regid);
        }
    }
}
