/*
 * Checks Google Play services and routes the outcome. A recoverable problem shows the library's
 * resolution dialog under request code 1001, which the hosting activity must forward to
 * onActivityResult. An unrecoverable problem ends the activity.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class M2AGooglePlayHelper {

    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;


    /**
     * Returns true only when the check reports SUCCESS. In every other case it returns false after
     * showing the dialog, or a toast followed by finishing the activity.
     */
    public static boolean checkPlayServices(Activity activity) {
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (googlePlayServicesCheck) {

            case ConnectionResult.SUCCESS:
                return true;
            default:
                if(GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
                    showErrorDialog(googlePlayServicesCheck, activity);
                } else {
                    M2AToastHelper.showToast(activity,"This device is not supported.");
                    activity.finish();
                }
                return false;
        }
    }


    private static void showErrorDialog(int code, Activity activity) {
            GooglePlayServicesUtil.getErrorDialog(code, activity,
                    REQUEST_CODE_RECOVER_PLAY_SERVICES).show();

    }


    public static void onActivityResult(int requestCode, int resultCode, Activity activity){
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                // Only a cancelled resolution for this request code finishes the activity; other
                // results and other codes are ignored.
                if (resultCode == Activity.RESULT_CANCELED) {
                    M2AToastHelper.showToast(activity,"Google Play Services must be installed.");
                    activity.finish();
                }
                return;
        }
    }
}
