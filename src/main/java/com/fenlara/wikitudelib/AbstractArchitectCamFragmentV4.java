/*
 * Hosts an AR view inside a fragment. onCreateView inflates the subclass layout. onActivityCreated
 * then finds the view in it, starts it with the license key and the features this device supports,
 * loads the world and sets the culling distance. A location listener built there passes each
 * non-null fix to the view, and the subclass wraps that listener in the location provider it
 * returns. The later lifecycle callbacks forward to the view and the provider. architectView is
 * nulled when the view fails to start, and every later use checks it first, so the fragment keeps
 * running without AR.
 */
package com.fenlara.wikitudelib;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;

import java.io.IOException;

public abstract class AbstractArchitectCamFragmentV4 extends Fragment implements ArchitectViewHolderInterface {
    /**
     * {@link LocationProvider} used for accessing Android native positioning providers.
     */
    protected ILocationProvider locationProvider;
    /**
     * last known location of this provider.
     */
    protected Location lastKnownLocaton;
    /**
     * Null until onActivityCreated, and again if the view's onCreate or onPostCreate threw a
     * RuntimeException; every use checks for null first.
     */
    private ArchitectView architectView;
    protected ArchitectJavaScriptInterfaceListener javaScriptInterfaceListener;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected LocationListener locationListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(this.getContentViewId(), container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the layout inflated in onCreateView, so getArchitectViewId must name a
        // view inside the getContentViewId layout.
        this.architectView = (ArchitectView)this.getView().findViewById(this.getArchitectViewId());
        final ArchitectStartupConfiguration config = new ArchitectStartupConfiguration();
        config.setLicenseKey(this.getEvvivoSDKLicenseKey());
        config.setFeatures(ArchitectView.getSupportedFeaturesForDevice(getActivity()));

        // onCreate must run before onPostCreate, and a failure in either drops the view so load
        // and the listeners are skipped below.
        try {
            this.architectView.onCreate(config);
            this.architectView.onPostCreate();
        } catch (final RuntimeException rte) {
            this.architectView = null;
            Toast.makeText(this.getActivity().getApplicationContext(), "can't create Architect View", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getName(), "Exception in ArchitectView.onCreate()", rte);
        }

        // Remote WebView debugging is turned on only from API 19, where the method exists, and
        // only for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19 && (this.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (this.architectView != null) {
            try {
                this.architectView.load(this.getARchitectWorldPath());
                // 50000 is what this class's getter returns, so setCullingDistance runs only when
                // a subclass overrides the getter with another value, e.g. 2000.
                if (this.getInitialCullingDistanceMeters() != 50000.0F) {
                    // set the culling distance - meaning: the maximum distance to render geo-content
                    this.architectView.setCullingDistance(this.getInitialCullingDistanceMeters());
                }
            } catch (final IOException ex) {
                Log.e(this.getClass().getName(), "Can't load the AR world " + this.getARchitectWorldPath(), ex);
            }
        }

        // The listener reads architectView on every fix rather than capturing it, so it still
        // works if the view is null and simply skips the update.
        this.locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(final Location location) {
                // remember last location
                if (location != null) {
                    AbstractArchitectCamFragmentV4.this.lastKnownLocaton = location;

                    if (AbstractArchitectCamFragmentV4.this.architectView != null) {

                        // Altitude is sent only with a tight fix: accuracy 5 m with altitude uses
                        // the four-argument call, while 12 m or no altitude uses the
                        // three-argument one; a fix without accuracy is sent with 1000.
                        if (location.hasAltitude() && location.hasAccuracy() && location.getAccuracy() < 7) {
                            AbstractArchitectCamFragmentV4.this.architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                        } else {
                            AbstractArchitectCamFragmentV4.this.architectView.setLocation(location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000);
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

        // Both listeners are fetched from the subclass once here; the sensor listener is
        // registered in onResume and removed in onPause.
        this.sensorAccuracyListener = this.getSensorAccuracyListener();
        this.javaScriptInterfaceListener = this.getJavaScriptInterfaceListener();
        if (this.javaScriptInterfaceListener != null && this.architectView != null) {
            this.architectView.addArchitectJavaScriptInterfaceListener(this.getJavaScriptInterfaceListener());
        }
        // The provider is created last so it wraps the listener built above; it is started in
        // onResume and paused in onPause.
        this.locationProvider = this.getLocationProvider(this.locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.architectView != null) {
            // The view is resumed before the sensor listener is registered, and onPause pauses it
            // before unregistering.
            this.architectView.onResume();

            if (this.sensorAccuracyListener != null) {
                this.architectView.registerSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }
        if (this.locationProvider != null) {
            this.locationProvider.onResume();
        }
    }

    @Override
    public void onPause() {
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed here, but the field is not cleared.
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
        // you need to adjust this in case your POIs are more than 50km away from user here while loading or in JS code (compare 'AR.context.scene.cullingDistance')
        return 50000.0F;
    }

    /**
     * Needs a current GL context on the calling thread; a null extension string, as returned
     * without one, gives false.
     */
    public static final boolean isVideoDrawablesSupported() {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return extensions != null && extensions.contains("GL_OES_EGL_image_external");
    }

    /**
     * The subclass supplies these values; onCreateView reads the layout id, and onActivityCreated
     * reads the others.
     */
    @Override
    public abstract String getARchitectWorldPath();

    @Override
    public abstract int getArchitectViewId();

    @Override
    public abstract int getContentViewId();

    @Override
    public abstract ArchitectJavaScriptInterfaceListener getJavaScriptInterfaceListener();

    @Override
    public abstract ILocationProvider getLocationProvider(LocationListener locationListener);

    @Override
    public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    @Override
    public abstract String getEvvivoSDKLicenseKey();
}
