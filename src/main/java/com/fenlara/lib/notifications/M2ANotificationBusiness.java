/*
 * Shows the text carried in a bundle under EXTRA_MESSAGE in a themed alert dialog with a single Ok
 * button. The button's listener holds the activity only through a weak reference. On a click, if
 * the application reports it is not running, the listener opens SplashScreen and finishes the
 * activity that showed the dialog.
 */
package com.fenlara.lib.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.SplashScreen;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;

public class M2ANotificationBusiness {

    private static final String TAG = M2ANotificationBusiness.class.getName();
    public static final String EXTRA_MESSAGE = "com.fenlara.extra.message";

    /**
     * Show extras in an alert dialog.
     */
    public static void showNotificationAlert(FragmentActivity activity, Bundle extras) {
        M2ALog.i(TAG, "showNotificationAlert");

        // Without an activity there is nothing to host the dialog, so the call returns before the
        // extras are read.
        if (activity == null)
            return;

        String message = extras.getString(EXTRA_MESSAGE);
        // A message that is null, empty or only whitespace shows no dialog; for example "   "
        // trims to "" and is skipped.
        if (message != null && !message.trim().isEmpty()) {
            AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(activity, R.style.M2ADialogTheme);
            NootificationAlertMsgClickListener clickListener = new NootificationAlertMsgClickListener(activity);
            builder.setMessage(message)
                    .setPositiveButton("Ok", clickListener)
                    .show();
        }
    }

    /**
     * The listener keeps the activity in a WeakReference, so a dialog that is left open does not
     * hold the activity in memory.
     */
    private static class NootificationAlertMsgClickListener implements DialogInterface.OnClickListener {

        WeakReference<FragmentActivity> activityReference = null;

        public NootificationAlertMsgClickListener(FragmentActivity activity) {
            this.activityReference = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            M2ALog.i(TAG, "onClick");

            // The activity may have been collected while the dialog was showing; in that case the
            // click does nothing.
            FragmentActivity activity = activityReference.get();

            if (activity == null)
                return;

            // The splash screen starts only when the app is not running, and the current activity
            // is finished so that it does not stay on the back stack under it. When the app is
            // running, the click only closes the dialog.
            if (!M2aApp.getInstance().isAppRunning()) {
                Intent i = new Intent(M2aApp.getInstance().getBaseContext(), SplashScreen.class);
                activity.startActivity(i);
                activity.finish();
            }
        }
    }
}
