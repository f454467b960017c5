/*
 * Wraps one ProgressDialog, built in the constructor with the activity's wait message. It shows,
 * hides or flips the dialog after checking whether it is already showing.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import com.fenlara.m2acore.R;

import java.lang.ref.WeakReference;

/**
 * Shows a progress dialog with a wait message.
 *
 */
public class M2AProgressDialogController {
    /**
     * Only a weak reference to the activity is kept here; the dialog itself is created from that
     * activity.
     */
    WeakReference<Activity> activityWeakReference;
    ProgressDialog progressBar;

    public M2AProgressDialogController(@NonNull Activity activity){
        this.activityWeakReference = new WeakReference<>(activity);
        progressBar = new ProgressDialog(this.activityWeakReference.get());
        progressBar.setMessage(activity.getString(R.string.wait));
    }


    /**
     * Checking isShowing first makes repeated calls harmless. For example, two show calls in a row
     * display the dialog once.
     */
    public void show(){
        if(progressBar != null) {
            if(!progressBar.isShowing())
            progressBar.show();
        } else
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
    }


    public void hide(){
        if(progressBar != null) {
            if(progressBar.isShowing())
                progressBar.dismiss();
        } else
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
    }

    /**
     * if shown, hides it, otherwise it does the opposite operation.
     */
    public void toggle() {
        if(progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            } else
                progressBar.show();
        } else
            M2ALog.e(M2AProgressDialogController.class.getSimpleName(), "Error, activity ref is null");
    }
}
