/*
 * Static connectivity checks through the system ConnectivityManager, reached via the M2aApp
 * instance.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlara.lib.M2aApp;
import com.fenlara.m2acore.helpers.M2ALog;

public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    /**
     * Method to check if the requested network (or wifi) is connected
     *
     * @return true if the requested network or wifi is connected
     */
    public static boolean isNetworkOnline(int networkType) {
        // Returns true if the given network type is connected or, failing that, if wifi is
        // connected; a missing app instance or any exception gives false.
        boolean result = false;
        if (M2aApp.getInstance() != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) M2aApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(networkType);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                } else {
                    // Wifi is the fallback, so a request for another network type still returns
                    // true on wifi alone.
                    netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                M2ALog.e(TAG, "Error determining the network condition: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Counts any active network as online without checking its connection state; unlike
     * isNetworkOnline, it catches no exceptions.
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) M2aApp.getInstance().getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return  networkInfo!= null;
    }

}
