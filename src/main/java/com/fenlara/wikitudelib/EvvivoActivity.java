/*
 * Shows an AR world with geo tracking and no image recognition, and hands it a POI list as JSON.
 * onCreate finds the view and reads the JSON extra; onPostCreate runs after that, so drawPois sees
 * the value already read. fillWithPois passes the JSON straight into a JavaScript call on the
 * world, or warns when there is none. The nested Builder is the launch path. It checks permissions
 * and asks for any that are missing, checks device features, and then starts the given activity
 * class with the POI extras. retrieveActionFromTag maps a query tag to one of the enum cases.
 */
package com.fenlara.wikitudelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectView;
import com.evvivo.common.camera.CameraSettings;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Concrete AR activity that loads EvvivoConstants.WORLD_URL with geo tracking and no IR. It
 * feeds the world the POI JSON passed in the launching intent.
 */
public class EvvivoActivity extends AbstractArchitectCamActivity {
    private static String TAG = "EvvivoActivity";
    /**
     * Looked up by init() right after super.onCreate; fillWithPois calls it without a null check.
     */
    protected ArchitectView architectView;
    /**
     * Stays null when the launching intent has no extras or no "pois_json_list" entry.
     */
    protected String poisListJsonString;

    /**
     * Each case carries the query tag that retrieveActionFromTag compares with a pair's first
     * value.
     */
    public enum URL_REDIRECT_CASES {
        POI_DETAIL("myId"),
        ALERT_POIS_FAR("messagePoiDistance"),
        LOADED_POIS("loaded_pois");
        public final String queryTag;

        private URL_REDIRECT_CASES(String queryTag) {
            this.queryTag = queryTag;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if (getIntent()!=null && getIntent().getExtras() != null) {
            poisListJsonString = getIntent().getExtras().getString("pois_json_list");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate has finished by now, so the intent extra has already been read into the field.
        drawPois();
    }

    protected void drawPois() {
        // Subclasses can override drawPois to send POIs from somewhere other than the intent
        // field.
        fillWithPois(poisListJsonString);
    }

    public void fillWithPois(String poisListJsonString) {
        // Null and the empty string both take the warning branch, which shows a toast and logs
        // instead of calling the world.
        if (!TextUtils.isEmpty(poisListJsonString)) {
            Log.v("", poisListJsonString);
            // The JSON is inserted as raw script text, so it must be a valid JavaScript
            // expression: "[{...}]" becomes World.loadPoisFromJsonData([{...}]);.
            architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", poisListJsonString));
        } else {
            M2AToastHelper.showWarningToast(this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }
    }
    @Override
    protected CameraSettings.CameraPosition getCameraPosition() {
        return CameraSettings.CameraPosition.DEFAULT;
    }

    @Override
    public String getARchitectWorldPath() {
        return EvvivoConstants.WORLD_URL;
    }

    @Override
    public ArchitectJavaScriptInterfaceListener getJavaScriptInterfaceListener() {
        // Every JSON object the world sends back is ignored.
        return new ArchitectJavaScriptInterfaceListener() {
            @Override
            public void onJSONObjectReceived(JSONObject jo) {
            }
        };
    }

    @Override
    public int getContentViewId() {
        return R.layout.act_evvivo;
    }

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        // implement this for sensor accuracy feedback (might be useful for compass)
        return null;
    }

    @Override
    public String getEvvivoSDKLicenseKey() {
        return getString(R.string.test_key);
    }

    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }

    @Override
    public float getInitialCullingDistanceMeters() {
        // you need to adjust this in case your POIs are more than 50km away from user here while loading or in JS code (compare 'AR.context.scene.cullingDistance')
        return 50000.0F;
    }

    @Override
    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(LocationListener locationListener) {
        // Wraps the listener supplied by the base class in this activity's LocationProvider.
        return new LocationProvider(this, locationListener);
    }

    @Override
    protected boolean hasIR() {
        return false;
    }

    @Override
    protected boolean hasGeo() {
        return true;
    }

    private void init() {
        architectView = (ArchitectView) findViewById(getArchitectViewId());
    }

    @Nullable
    protected URL_REDIRECT_CASES retrieveActionFromTag(final Pair<String, String> actionPair) {
        for (URL_REDIRECT_CASES redirectCases : URL_REDIRECT_CASES.values()) {
            if (redirectCases.queryTag.equals(actionPair.first)) {
                return redirectCases;
            }
        }
        return null;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    /**
     * Checks permissions and device capabilities before starting evvivoClass. The caller
     * activity is held weakly, so each step returns quietly once it is gone. Permission results
     * are delivered to the activity, so it has to forward onRequestPermissionsResult to this
     * builder.
     */
    public static class Builder<T extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> implements ActivityCompat.OnRequestPermissionsResultCallback {
        private static String TAG = Builder.class.getSimpleName();
        /**
         * Only results carrying this code are handled in onRequestPermissionsResult; results with
         * other codes are ignored.
         */
        protected static int EVVIVO_PERMISSION_REQUEST_CODE = 123;
        /**
         * The whole set is checked together, and if any one is missing the whole set is requested
         * again.
         */
        private static final String[] EVVIVO_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        /**
         * Held weakly so a pending permission dialog does not keep the caller alive; each step
         * re-reads it and stops if it is gone.
         */
        private WeakReference<T> activityWithPermissionCallbackRef;
        protected final String poisListJsonString;
        protected final Serializable poisBean;
        protected final Class evvivoClass;

        public Builder(@NonNull T activity, String poisListJsonString, Class evvivoClass, Serializable poisBean) {
            this.activityWithPermissionCallbackRef = new WeakReference<T>(activity);
            this.poisListJsonString = poisListJsonString;
            this.evvivoClass = evvivoClass;
            this.poisBean = poisBean;
        }

        public void startEvvivoWorldWithCheck() {
            Activity activity = activityWithPermissionCallbackRef.get();
            if (activity == null) {
                return;
            }
            // With every permission held, the launch runs at once. Otherwise a rationale toast may
            // come first, then the request, and the result comes back through
            // onRequestPermissionsResult.
            if (PermissionHelper.hasSelfPermissions(activity, EVVIVO_PERMISSIONS)) {
                startEvvivoWorld();
            } else {

                if (PermissionHelper.shouldShowRequestPermissionRationale(activity, EVVIVO_PERMISSIONS)) {
                    M2AToastHelper.showToast(activity, activity.getString(R.string.warning_msg_permission_needed));
                }
                ActivityCompat.requestPermissions(activity, EVVIVO_PERMISSIONS, EVVIVO_PERMISSION_REQUEST_CODE);
            }
        }


        /**
         * Reached either directly or after permissions are granted, by which time the activity may
         * have been destroyed, hence the fresh lookup.
         */
        private void startEvvivoWorld() {
            Log.d(TAG, "startEvvivoWorld");
            Activity activity = activityWithPermissionCallbackRef.get();
            if (activity == null) {
                return;
            }
            if (isDeviceCompatible(activity)) {
                // The reference only ever holds the T given to the constructor, so the cast
                // matches.
                launch((T) activity);
            } else {
                M2AAlertDialogHelper.buildWarningDialog(activity, activity.getString(R.string.warn_device_not_compatible_msg), null, null, null).show();
            }
        }

        protected void launch(T activity) {
            // The target is evvivoClass, not always EvvivoActivity, so subclasses can be launched
            // with the same extras.
            final Intent intent = new Intent(activity, evvivoClass);
            // Each extra is added only when present. EvvivoActivity reads "pois_json_list" in
            // onCreate.
            if (poisBean != null) {
                intent.putExtra("pois_list", poisBean);
            }
            if (!TextUtils.isEmpty(poisListJsonString)) {
                intent.putExtra("pois_json_list", poisListJsonString);
            }
            activity.startActivity(intent);
        }

        protected static boolean isDeviceCompatible(@NonNull Activity activity) {
            boolean isCompatible = false;
            // On API 15 and below the result is always false and no features are checked. Above
            // that, all five features and GL v2 support must be present.
            if (Build.VERSION.SDK_INT > 15) {
                isCompatible = M2ADeviceHelper.areDeviceFeaturesAvailable(activity, PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_SENSOR_COMPASS)
                        && M2ADeviceHelper.isDeviceSupportingGLV2(activity);

            }
            if (isCompatible) {
                M2ALog.d(TAG, "The device is compatible with evvivo");
            } else {
                M2ALog.d(TAG, "The device is not compatible with evvivo");

            }
            return isCompatible;

        }


        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // When the grant results pass the helper's check, the launch path runs again through
            // the device check. Otherwise a toast is shown, but only while the activity is still
            // alive.
            if (requestCode == EVVIVO_PERMISSION_REQUEST_CODE) {
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    startEvvivoWorld();
                } else if (activityWithPermissionCallbackRef.get() != null) {
                    M2AToastHelper.showToast(activityWithPermissionCallbackRef.get(), activityWithPermissionCallbackRef.get().getString(R.string.warning_msg_permission_needed));
                }
            }
        }
    }
}
