/*
 * Shows an alert with wait and skip buttons through the fragment manager. It records the outcome
 * in preferences. launch builds the fragment and attaches a click listener tied to a
 * TerminableProcess. show clears the alert-state flag first, and the listener sets it again after
 * any button. The wait button and cancelling both store initialization as not skipped. The skip
 * button asks the process to terminate.
 */
package com.fenlara.lib.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

public class AppModeAlertDialog extends DialogFragment {
    
    public static AppModeAlertDialog newInstance() {
        return new AppModeAlertDialog();
    }
    
    /**
     * Only launch sets this. An instance made another way passes null to both buttons, which then
     * just close the dialog.
     */
    private AppModeDialogListener appModeDialogListener;
    
    
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getBuilder(appModeDialogListener).create();
    }

    @NonNull
    private AlertDialog.Builder getBuilder(AppModeDialogListener appModeDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getResources().getString(R.string.online_dialog_message))
                .setTitle(getContext().getResources().getString(R.string.guide_title))
                .setPositiveButton(getContext().getResources().getString(R.string.online_dialog_wait_button), appModeDialogListener)
                .setNegativeButton(getContext().getResources().getString(R.string.online_dialog_skip_button), appModeDialogListener)
                .setIcon(R.drawable.icon)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        saveAlertAsSkipped();
                    }
                });
        return builder;
    }

    /**
     * Back or an outside touch stores the same not-skipped value as the wait button.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        saveAlertAsSkipped();
    }

    private void saveAlertAsSkipped() {
        M2APreferenceHelper.saveInitializationAsSkipped(M2aApp.getInstance(), false);
    }

    public int show(FragmentTransaction transaction, String tag) throws IllegalStateException {
        // The flag is false while the alert is up. The click listener sets it back to true.
        M2APreferenceHelper.setInitializzationAlertState(M2aApp.getInstance(), false);
        return super.show(transaction, tag);

    }

    private static class AppModeDialogListener implements DialogInterface.OnClickListener {

        private TerminableProcess terminableP;

        public AppModeDialogListener(TerminableProcess terminableP) {
            this.terminableP = terminableP;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    M2APreferenceHelper.saveInitializationAsSkipped(M2aApp.getInstance(), false);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Terminates only when a process was given and is not already stopping. This
                    // keeps repeated taps from calling terminate twice.
                    if (terminableP != null && !terminableP.isTerminating()) {
                        dialog.dismiss();
                        terminableP.terminate();
                    }
                    break;
            }
            // Runs after either button, even when the skip branch did nothing, so any click marks
            // the alert as handled.
            M2APreferenceHelper.setInitializzationAlertState(M2aApp.getInstance(), true);
        }
    }

    public static AppModeAlertDialog launch(FragmentManager fragmentManager, TerminableProcess terminableP) {
        AppModeAlertDialog fragment = AppModeAlertDialog.newInstance();
        try {
            if (fragment.appModeDialogListener == null) {
                fragment.appModeDialogListener = new AppModeDialogListener(terminableP);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment.show(transaction, "dialog");
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return fragment;
    }

    private static final String TAG = AppModeAlertDialog.class.getName();
}
