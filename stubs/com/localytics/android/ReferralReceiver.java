/* Stand-in for the Localytics SDK referral receiver (com.localytics.android, not served): reads
 * the referrer extra of an install-referrer broadcast and hands it to Localytics, which records
 * it. */
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null) {
            Log.w("Localytics", "no install referrer in " + intent);
            return;
        }
        Localytics.recordReferrer(referrer);
    }
}
