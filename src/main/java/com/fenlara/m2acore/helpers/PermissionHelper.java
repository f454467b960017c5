/*
 * Checks runtime permissions and requests the missing ones for an activity that also receives the
 * result. checkAndStartOperations runs the activity's follow-up action at once when every
 * permission is already held. Otherwise it asks the system, and the answer comes back through the
 * activity's onRequestPermissionsResult, where verifyPermissions can test the grant results. If
 * the rationale check reports an earlier refusal, a toast explains the need before the request.
 */
package com.fenlara.m2acore.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.fenlara.m2acore.R;

public class PermissionHelper {
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    public static final int LOCATION_PERMISSION_REQUEST = 11;
    public static int GENERAL_PERMISSION_REQUEST_CODE = 12;

    public static String[] MANIFEST_INITIAL_PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    private PermissionHelper() {
    }

    /**
     * Joins the standard result callback with a follow-up action, so one activity both handles the
     * system's answer and runs the operation once it has access.
     */
    public interface ActionAfterCheckingPermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void doActionPostPermissionCallback(Object... params);
    }

    /**
     * The activity must be both an Activity and the callback, and a null activity makes the call
     * do nothing. The request code is the only param passed to doActionPostPermissionCallback, so
     * the activity can tell which operation to start.
     */
    public static <T extends Activity & ActionAfterCheckingPermissionCallback> void checkAndStartOperations(T activity, int permissionResquestCode, String... permissions) {
        if (activity != null) {
            if (PermissionHelper.hasSelfPermissions(activity, permissions)) {
                ((ActionAfterCheckingPermissionCallback) activity).doActionPostPermissionCallback(permissionResquestCode);
            } else {
                if (PermissionHelper.shouldShowRequestPermissionRationale(activity, permissions)) { //user has previously refused
                    M2AToastHelper.showToast(activity, activity.getString(R.string.warning_msg_permission_needed));
                }
                ActivityCompat.requestPermissions(activity, permissions, permissionResquestCode);
            }
        }
    }


    /**
     * Returns true only when every result equals PERMISSION_GRANTED; an empty array also gives
     * true.
     */
    public static boolean verifyPermissions(int... grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first permission that is not granted; with no permissions passed it returns
     * true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one permission reports that a rationale should be shown; an empty list
     * gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

}
