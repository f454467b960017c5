/*
 * Keeps one process-wide last good location in a static field. A one-shot network request and the
 * passive provider's last known fix both feed it through setLocation. getLocation returns the
 * newer of the two, and getDistance measures from that result.
 */
package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Helper class to get location
 *
 */
public class LocationHelper {

    private static final String TAG = "Location";
    /**
     * Shared by all callers and null until the first fix is stored. Its time is the moment it was
     * stored, not the original fix time.
     */
    protected static Location lastGood;


    /**
     * This method fetches a new location using NETWORK_PROVIDER. It does this quick and silently, and is to be used sparingly, for example for an app launch.
     */
    public static void requestLocationOnce(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The listener unregisters itself on its first fix, so each call yields at most one
        // network location.
        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) {

                M2ALog.d(TAG, "Got location: " + location.getLatitude() + "," + location.getLongitude());

                // Dispose
                manager.removeUpdates(this);

                // Update stored location
                setLocation(location);



            }

            public void onStatusChanged(String provider, int status
                    , Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Get location from network and dispose
        try {
            // Zero minimum time and distance ask for a fix as soon as possible. A failure, such as
            // a missing location permission, is only logged.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
        } catch (Exception e) {
            M2ALog.e(TAG, "Unable to query network location provider: " + e.getMessage());
        }


    }


    /**
     * Overwrites the passed Location's own time with the current time, so the caller's object
     * itself is changed and kept.
     */
    public static void setLocation(Location location){
        lastGood= location;
        lastGood.setTime(System.currentTimeMillis());
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    public static Location getLocation(Context ctx) {
        Location l = null;
        try {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            l = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            M2ALog.e(TAG, "Unable to get location: " + e.getMessage());
        }

        // Replaces the stored fix only when the passive fix is newer than the moment lastGood was
        // stored. For example, if it was stored at 10000 ms, a passive fix timed 9000 ms is
        // ignored.
        if (l != null && (lastGood == null || l.getTime() > lastGood.getTime())) {

            setLocation(l);
        }

        return lastGood;
    }


    public static Float getDistance(Context context, Location toLocation) {
        Location from = getLocation(context);
        // Null when no location is known yet or no target is given; otherwise the distance in
        // metres from Location.distanceTo.
        if(from !=null && toLocation !=null ){
            return from.distanceTo(toLocation);
        }else{
            return null;
        }
    }

    public static int getBearing(Context context, Location toLocation) {
        return 0;
    }

}
