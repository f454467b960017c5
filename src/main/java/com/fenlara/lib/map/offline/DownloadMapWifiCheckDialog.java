/*
 * Builds a two-button warning whose message comes from the arguments bundle, and forwards each
 * button press with its which code to one caller-set click listener and a cancel to a cancel
 * listener. Both listeners are plain fields set after newInstance, so they must be set before the
 * dialog is shown; after recreation they are null and a press or cancel only closes the dialog.
 */
package com.fenlara.lib.map.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlara.lib.R;

/**
 * Warns that the offline map would be downloaded without Wi-Fi. Both buttons go to the click
 * listener (BUTTON_POSITIVE to download anyway, BUTTON_NEGATIVE not to); cancelling goes to the
 * cancel listener. The listeners are not kept when the dialog is recreated.
 */
public class DownloadMapWifiCheckDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "arg_message";

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    public static DownloadMapWifiCheckDialog newInstance(String message) {
        DownloadMapWifiCheckDialog dialog = new DownloadMapWifiCheckDialog();
        // The message goes into the arguments so it survives recreation, unlike the listeners.
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One wrapper serves both buttons and reads clickListener at click time, so a listener set
        // after onCreateDialog still receives presses; which tells the buttons apart.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, which);
                }
            }
        };
        return new AlertDialog.Builder(requireActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.offline_map_wifi_title)
                .setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null)
                .setPositiveButton(R.string.offline_map_wifi_download, buttonListener)
                .setNegativeButton(R.string.offline_map_download_no, buttonListener)
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The super call keeps DialogFragment's own cancel handling before the caller's listener
        // is told.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
