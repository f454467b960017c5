/*
 * Offers the offline map download in a two-button alert for the offline map fragment stored as
 * target. Both answers first save that the popup was shown and send a tracking event, then act on
 * the map: accepting starts the download, declining shows the download button. The target is
 * looked up at click time, so a missing map skips only that last step.
 */
package com.fenlara.lib.map.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Asks whether to download the offline map of the region. Either answer is tracked and remembered,
 * so the map does not ask again by itself: "yes" starts the download, "no" leaves the download
 * button for later.
 */
public class DownloadMapDialog extends DialogFragment {

    private static final String TAG = DownloadMapDialog.class.getName();

    /**
     * The map is kept as the target fragment, so the dialog still reaches it after being
     * recreated.
     */
    public static DownloadMapDialog newInstance(LMMapOfflineControllerFragment offlineMapControllerFragment) {
        DownloadMapDialog dialog = new DownloadMapDialog();
        dialog.setTargetFragment(offlineMapControllerFragment, 0);
        return dialog;
    }

    @Nullable
    private LMMapOfflineControllerFragment retrieveMap() {
        Fragment target = getTargetFragment();
        // Null when no target was set, it was removed, or it is not an offline map controller; the
        // callers then skip the map action.
        return target instanceof LMMapOfflineControllerFragment ? (LMMapOfflineControllerFragment) target : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.offline_map_download_title)
                .setMessage(R.string.offline_map_download_message)
                .setPositiveButton(R.string.offline_map_download_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2ALog.d(TAG, "download accepted");
                        // Saved before the map is reached, so the answer is remembered even when
                        // retrieveMap returns null.
                        M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(getActivity(), true);
                        new M2ATrackersBusiness().trackOfflineMapStartDownloadAction();
                        LMMapOfflineControllerFragment map = retrieveMap();
                        if (map != null) {
                            // The download itself is run by the map fragment; this dialog only
                            // triggers it.
                            map.startMapDownload();
                        }
                    }
                })
                .setNegativeButton(R.string.offline_map_download_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2ALog.d(TAG, "download declined");
                        // The same flag as on the accept path, so the saved value does not tell
                        // yes from no; only the tracking event does.
                        M2APreferenceHelper.saveOfflineMapDownloadPopupIsShowed(getActivity(), true);
                        new M2ATrackersBusiness().trackOfflineMapNoDownloadAction();
                        LMMapOfflineControllerFragment map = retrieveMap();
                        if (map != null) {
                            // The button lets the user start the download later by hand.
                            map.showDownloadMapButton();
                        }
                    }
                })
                .create();
    }
}
