package com.fenlara.lib.map.offline;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Shows the progress of the offline map download in percent. Its dialog is a ProgressDialog,
 * because LMOfflineMapProgressDelegate drives it as one. "Stop" is tracked and stops the download.
 */
public class DownloadMapProgressDialog extends DialogFragment {

    private static final String TAG = DownloadMapProgressDialog.class.getName();
    private static final int MAX_PERCENTAGE = 100;

    /**
     * The map is kept as the target fragment, so the dialog still reaches it after being
     * recreated.
     */
    public static DownloadMapProgressDialog newInstance(LMMapOfflineControllerFragment offlineMapControllerFragment) {
        DownloadMapProgressDialog dialog = new DownloadMapProgressDialog();
        dialog.setTargetFragment(offlineMapControllerFragment, 0);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setTitle(R.string.offline_map_progress_title);
        progressDialog.setMessage(getString(R.string.offline_map_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(MAX_PERCENTAGE);
        // Indeterminate until the first percentage arrives.
        progressDialog.setIndeterminate(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.offline_map_progress_stop),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2ALog.d(TAG, "download stopped");
                        new M2ATrackersBusiness().trackOfflineMapStopDownloadAction();
                        Fragment target = getTargetFragment();
                        if (target instanceof LMMapOfflineControllerFragment) {
                            ((LMMapOfflineControllerFragment) target).stopMapDownload();
                        }
                    }
                });
        return progressDialog;
    }
}
