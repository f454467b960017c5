/* Stand-in for the Google Analytics SDK campaign receiver (com.google.android.gms.analytics, not
 * served): reads the referrer extra of an install-referrer broadcast and keeps it in memory and in
 * the log as the install campaign, instead of sending it with the next hit. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "GoogleAnalytics";
    static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";

    private static final List<String> campaigns = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (intent == null || !INSTALL_REFERRER_ACTION.equals(intent.getAction()) || referrer == null) {
            Log.w(TAG, "no install referrer in " + intent);
            return;
        }
        synchronized (campaigns) {
            campaigns.add(referrer);
        }
        Log.i(TAG, "install campaign recorded, not sent: " + referrer);
    }

    /**
     * The referrers received so far, oldest first.
     */
    public static List<String> getReceivedCampaigns() {
        synchronized (campaigns) {
            return Collections.unmodifiableList(new ArrayList<>(campaigns));
        }
    }
}
