package com.fenlara.wikitudelib;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectView;

/**
 * What a screen hosting an ArchitectView supplies: its layout and view id, the world to load,
 * the licence key, the listeners and the location provider.
 */
public interface ArchitectViewHolderInterface {

    /**
     * Path of the AR world page: an asset path or a URL.
     */
    String getARchitectWorldPath();

    int getContentViewId();

    int getArchitectViewId();

    ArchitectJavaScriptInterfaceListener getJavaScriptInterfaceListener();

    /**
     * The provider delivers fixes to locationListener between onResume and onPause.
     */
    ILocationProvider getLocationProvider(LocationListener locationListener);

    ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    String getEvvivoSDKLicenseKey();

    /**
     * Maximum distance, in meters, at which the world shows content.
     */
    float getInitialCullingDistanceMeters();

    interface ILocationProvider {

        /**
         * Starts delivering fixes.
         */
        void onResume();

        /**
         * Stops delivering fixes.
         */
        void onPause();
    }
}
