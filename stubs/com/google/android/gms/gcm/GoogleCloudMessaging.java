/* Stand-in for Google Cloud Messaging registration (com.google.android.gms.gcm, the push service,
 * not served): register() hands out a registration id for this app install and the given sender
 * ids. The id is made locally (random, kept in the app's preferences so the same install and
 * senders get the same id again) and the registration is recorded in the log instead of being
 * made with the push server. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String TAG = "GCM";
    private static final String PREFERENCES = "gcm_stand_in";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Blocks like a network call would, so it is meant for a background thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        for (String senderId : senderIds) {
            if (senderId == null || !senderId.trim().matches("[0-9]+")) {
                throw new IOException("INVALID_SENDER: " + senderId);
            }
        }
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(senders, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(senders, registrationId).apply();
        }
        Log.i(TAG, String.format("registration recorded, not made with the push server: %s for senders %s",
                registrationId, Arrays.toString(senderIds)));
        return registrationId;
    }
}
