/*
 * Static checks of device capabilities: declared system features, the supported OpenGL ES version
 * and the API level.
 */
package com.fenlara.m2acore.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class M2ADeviceHelper  {


    private static String TAG="M2ADeviceHelper";

    /**
     * Returns true only if every requested feature appears in the system feature list. The scan
     * stops at the first missing feature and logs it. A camera request is also satisfied by a
     * front camera.
     */
    public final static boolean areDeviceFeaturesAvailable(Context context, String... features) {
        FeatureInfo[] attributes = context.getPackageManager().getSystemAvailableFeatures();
        // Reset for each feature, so the value left after the loop belongs to the last feature
        // checked. With no features passed, the loop never runs and the result is false.
        boolean allFeatureAvailable = false;
        for (String feature : features) {
            // Each feature must be found on its own
            allFeatureAvailable = false;

            for (FeatureInfo featureInfo : attributes) {
                // Query feature support.
                String featureName = featureInfo.name;

                if (featureName != null && featureName.equals(feature))
                    allFeatureAvailable = true;


                if(feature.equalsIgnoreCase(PackageManager.FEATURE_CAMERA) && PackageManager.FEATURE_CAMERA_FRONT.equalsIgnoreCase(featureInfo.name))
                    allFeatureAvailable = true;
            }




            if (!allFeatureAvailable) {
                M2ALog.w(TAG,"THIS DEVICE DO NOT SUPPORT "+feature);

                break;
            }

        }

        return allFeatureAvailable;
    }

    public final static boolean isDeviceSupportingGLV2(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        // For example, 0x30000 for ES 3.0 passes.
        boolean isSupported = configurationInfo.reqGlEsVersion >= 0x20000;
        M2ALog.w(TAG,"THIS DEVICE SUPPORT GL2 = " + String.valueOf(isSupported));

        return isSupported;
    }



    /**
     * Checks if the device's build version is at least JELLY_BEAN API 16
     */
    public static boolean hasJellyBean() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if the device's build version is at least LOLLIPOP API 21
     */
    public static boolean isPostJB() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }



}
