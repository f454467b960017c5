/* Stand-in for the Adjust attribution SDK referrer receiver (com.adjust.sdk, not served): reads
 * the referrer extra of an install-referrer broadcast and hands it to Adjust, which records it. */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null) {
            Log.w("Adjust", "no install referrer in " + intent);
            return;
        }
        Adjust.recordReferrer(referrer);
    }
}
