/*
 * Shows long-duration toasts. Both methods behave the same and silently skip a null activity.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.widget.Toast;

public class M2AToastHelper {

    public static void showToast(Activity activity, String message){

        if(activity!=null)
            Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
    }
    public static void showWarningToast(Activity activity, String message){

        if(activity!=null)
            Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
    }
}
