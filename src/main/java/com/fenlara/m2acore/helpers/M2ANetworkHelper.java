package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Performs a more specific connectivity check than the default
 * <strong>ConnectivityManager.getActiveNetworkInfo()</strong>.
 *
 */
public class M2ANetworkHelper {



    private final static String TAG = "NetworkHelper";

    /**
     * Tests network condition: true if the network of the given type or the wifi is connected.
     * Usage example:
     * <pre>boolean online = isNetworkOnline(getApplicationContext(), ConnectivityManager.TYPE_MOBILE);</pre>
     *
     * @param type can be TYPE_MOBILE, TYPE_WIFI, TYPE_ETHERNET, etc.
     */
    public static boolean isNetworkOnline(Context context, int type) {
        // False for a null context or on any exception. Otherwise true if the given type or wifi
        // is CONNECTED, so TYPE_MOBILE still yields true on wifi.
        boolean connected = false;
        if(context!=null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
                if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED))
                    connected = true;
                else {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED))
                        connected = true;
                }
            } catch (Exception e) {
                M2ALog.e(TAG, "Error determining the network condition: " + e.getMessage());
            }
        }
        return connected;
    }


    /**
     * True whenever an active network exists. Its connection state is not checked.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        }
        return false;
    }

}
