/*
 * Runs an AR camera view inside an activity and keeps it in step with the activity's lifecycle.
 * onCreate builds the view from a startup configuration and wires up the location, JavaScript and
 * world-loaded listeners. onPostCreate then loads the world, and onResume and onPause start and
 * stop the sensor-accuracy listener and the location provider. The architectView field is shared
 * by every callback and may be null, so each callback checks it first. Location fixes flow from
 * the subclass's provider into the anonymous listener, which records each fix and passes it on to
 * the view.
 */
package com.fenlara.wikitudelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.camera.CameraSettings;

import java.io.IOException;

/**
 * Hosts an ArchitectView in an Activity and forwards the activity lifecycle to it, as
 * AbstractArchitectCamFragmentV4 does for a fragment. Subclasses supply the layout, view id,
 * world path, license key and listeners. A subclass that implements
 * ArchitectView.ArchitectWorldLoadedListener is registered for the world-loaded callbacks.
 */
public abstract class AbstractArchitectCamActivity extends Activity implements ArchitectViewHolderInterface {
    /**
     * {@link LocationProvider} used for accessing Android native positioning providers.
     */
    protected ILocationProvider locationProvider;
    /**
     * last known location of this provider.
     */
    protected Location lastKnownLocaton;
    /**
     * Null when the layout has no view with the given id or when its onCreate threw. Calling
     * onCreate on a missing view throws a NullPointerException, which the catch below also
     * handles.
     */
    private ArchitectView architectView;
    protected ArchitectJavaScriptInterfaceListener javaScriptInterfaceListener;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected LocationListener locationListener;

    /**
     * Sets the content view first, so subclasses can look up views right after super.onCreate.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(this.getContentViewId());
        this.setTitle(this.getActivityTitle());

        // Looked up only after setContentView, since before that the activity has no views to
        // find.
        this.architectView = (ArchitectView) this.findViewById(this.getArchitectViewId());
        final ArchitectStartupConfiguration config = new ArchitectStartupConfiguration();
        config.setLicenseKey(this.getEvvivoSDKLicenseKey());
        // Enables whatever features the SDK reports as supported on this device.
        config.setFeatures(ArchitectView.getSupportedFeaturesForDevice(this));

        // If onCreate throws, architectView is set to null so the null checks in the lifecycle
        // callbacks skip the view.
        try {
            this.architectView.onCreate(config);
        } catch (final RuntimeException rte) {
            this.architectView = null;
            Toast.makeText(this.getApplicationContext(), "can't create Architect View", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getName(), "Exception in ArchitectView.onCreate()", rte);
        }

        // Remote debugging of WebView content is turned on only when the app is built as
        // debuggable.
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        this.locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(final Location location) {
                // remember last location
                if (location != null) {
                    // Stored even when the view is null, so subclasses can still read the last
                    // fix.
                    AbstractArchitectCamActivity.this.lastKnownLocaton = location;

                    if (AbstractArchitectCamActivity.this.architectView != null) {

                        // Same rule as AbstractArchitectCamFragmentV4: altitude only with an
                        // accuracy under 7 m, otherwise a 2D position (1000 m without accuracy).
                        if (location.hasAltitude() && location.hasAccuracy() && location.getAccuracy() < 7) {
                            // For example, a fix with an altitude of 120 m and an accuracy of 5 m
                            // is passed here as a 3D position. With an accuracy of 7 m or more, or
                            // with no altitude, the else branch drops the altitude.
                            AbstractArchitectCamActivity.this.architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                        } else {
                            AbstractArchitectCamActivity.this.architectView.setLocation(location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000);
                        }
                    }
                }
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
            }

            @Override
            public void onProviderDisabled(final String provider) {
            }
        };

        // The listeners are fetched once and kept in fields, so onResume and onPause register and
        // unregister the same instances.
        this.sensorAccuracyListener = this.getSensorAccuracyListener();
        this.javaScriptInterfaceListener = this.getJavaScriptInterfaceListener();
        if (this.architectView != null) {
            if (this.javaScriptInterfaceListener != null) {
                this.architectView.addArchitectJavaScriptInterfaceListener(this.javaScriptInterfaceListener);
            }
            if (this instanceof ArchitectView.ArchitectWorldLoadedListener) {
                this.architectView.registerWorldLoadedListener((ArchitectView.ArchitectWorldLoadedListener) this);
            }
        }
        // Called even when the view is null; the listener then only records the fix. Per the
        // interface, the provider delivers fixes only from onResume onward.
        this.locationProvider = this.getLocationProvider(this.locationListener);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (this.architectView != null) {
            this.architectView.onPostCreate();
            try {
                // The world loads only after the view's own onPostCreate has run. An IOException
                // is only logged, which leaves the view without a world.
                this.architectView.load(this.getARchitectWorldPath());
                // The setter is skipped when a subclass keeps the default of 50000 m, so only an
                // overridden value changes the view's culling distance.
                if (this.getInitialCullingDistanceMeters() != 50000.0F) {
                    this.architectView.setCullingDistance(this.getInitialCullingDistanceMeters());
                }
            } catch (final IOException ex) {
                Log.e(this.getClass().getName(), "Can't load the AR world " + this.getARchitectWorldPath(), ex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.architectView != null) {
            this.architectView.onResume();

            if (this.sensorAccuracyListener != null) {
                // Registered on each resume and removed on each pause, so accuracy changes arrive
                // only while the activity is in the foreground.
                this.architectView.registerSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }
        if (this.locationProvider != null) {
            this.locationProvider.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.architectView != null) {
            this.architectView.onPause();

            if (this.sensorAccuracyListener != null) {
                this.architectView.unregisterSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }

        if (this.locationProvider != null) {
            this.locationProvider.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.architectView != null) {
            this.architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.architectView != null) {
            this.architectView.onLowMemory();
        }
    }

    @Override
    public float getInitialCullingDistanceMeters() {
        // Subclasses override this to set a different culling distance. Returning exactly this
        // value leaves the view's own setting untouched.
        return 50000.0F;
    }

    /**
     * Camera the world is shown over.
     */
    protected CameraSettings.CameraPosition getCameraPosition() {
        return CameraSettings.CameraPosition.DEFAULT;
    }

    /**
     * Whether the world uses image recognition.
     */
    protected abstract boolean hasIR();

    /**
     * Whether the world uses geo-located content.
     */
    protected abstract boolean hasGeo();

    /**
     * Read during this class's onCreate, so it cannot rely on fields that a subclass sets after
     * calling super.onCreate.
     */
    public abstract String getActivityTitle();
}
