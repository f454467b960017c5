/*
 * Sends location fixes from the enabled GPS and network providers to one LocationListener, between
 * onResume and onPause. onResume first hands over the newest cached fix, so the listener has a
 * position before any live update arrives. Then it subscribes the same listener to each enabled
 * provider, and onPause removes it from all of them in one call.
 */
package com.fenlara.wikitudelib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Feeds the listener with fixes from the enabled GPS and network providers while resumed. Without
 * the location permission it stays silent.
 */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {

    private static final String TAG = "LocationProvider";
    private static final long LOCATION_UPDATE_MIN_TIME_MS = 1000;
    private static final float LOCATION_UPDATE_MIN_DISTANCE_M = 0;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationListener locationListener;
    private final LocationManager locationManager;

    public LocationProvider(Context context, LocationListener locationListener) {
        this.context = context;
        this.locationListener = locationListener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Hands over the newest last known fix of the enabled providers, then asks each of them for
     * updates.
     */
    @Override
    public void onResume() {
        // Without a manager or either location permission, nothing is requested, and the listener
        // gets no fixes at all.
        if (locationManager == null || !hasLocationPermission()) {
            M2ALog.w(TAG, "No location manager or no location permission: no fixes");
            return;
        }
        try {
            Location lastKnown = null;
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // The newest fix is chosen by its timestamp, so a stale GPS fix loses to a
                    // fresher network fix.
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                }
            }
            if (lastKnown != null) {
                locationListener.onLocationChanged(lastKnown);
            }
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates come at most about once a second, and a minimum distance of 0 m
                    // means a fix is delivered even when the device has not moved.
                    locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_MIN_TIME_MS, LOCATION_UPDATE_MIN_DISTANCE_M, locationListener);
                }
            }
        } catch (SecurityException e) {
            M2ALog.e(TAG, "Location permission revoked: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        if (locationManager != null) {
            // removeUpdates detaches the listener from every provider it was registered with.
            locationManager.removeUpdates(locationListener);
        }
    }

    private boolean hasLocationPermission() {
        // Either permission is enough, since fine or coarse access lets these providers be
        // queried.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
