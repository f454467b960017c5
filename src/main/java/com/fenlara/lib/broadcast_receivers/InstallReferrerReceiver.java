/*
 * Receives a broadcast, logs it, and hands the unchanged context and intent to the tracker
 * business layer, which forwards them to every tracker.
 */
package com.fenlara.lib.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Riceve l'intent con l'install referrer e lo inoltra a tutti i tracker.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "com.fenlara.lib.broadcast_receivers.InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        M2ALog.d(TAG,"onReceive()");
        
        // A new business object is made for each broadcast, so the receiver itself keeps no state
        // between calls.
        new M2ATrackersBusiness().initializeReferrerReceiverWithAllTrackers(context, intent);

    }

}
