package com.fenlara.m2acore.maps.presenters;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;

/**
 * Offline map operations added to MapPresenter. These are the buttons for centering the offline
 * map and for downloading, plus three dialogs placed with the given FragmentManager: the download
 * prompt, a Wi-Fi warning that reports clicks and cancellation through the supplied listeners, and
 * a progress dialog. The progress dialog is built and returned rather than shown, so the caller
 * decides when it appears.
 */
public interface MapOfflinePresenter extends MapPresenter {

    /**
     * Initialize the structures to download map tiles
     */
    void initMapDownloadStructures(FragmentActivity activity);

    /**
     * Get offline map button
     *
     * @return Offline map button
     */
    View getCenterOfflineMapButton();

    /**
     * Show a dialog to download the offline map
     *
     * @param offlineMapControllerFragment LMMapOfflineControllerFragment receiver
     * @param fragmentManager              Container of the fragments
     */
    void showDialogToDownloadOfflineMap(@NonNull LMMapOfflineControllerFragment offlineMapControllerFragment,
                                        FragmentManager fragmentManager);

    /**
     * Show a dialog to warn that WIFI is not available
     *
     * @param fragmentManager  Container of the fragments
     * @param message          Message to show in the dialog
     * @param onClickListener  Listener for the events of the button
     * @param onCancelListener Events when the dialog is cancelled
     */
    void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager, String message, DialogInterface.OnClickListener onClickListener,
                                           DialogInterface.OnCancelListener onCancelListener);

    /**
     * Build the dialog to show progress while downloading the offline map
     *
     * @param offlineMapControllerFragment LMMapOfflineControllerFragment receiver
     * @param fragmentManager              Container of the fragments
     * @return Dialog prepared to show progress
     */
    DialogFragment buildOfflineMapProgressDialog(@NonNull LMMapOfflineControllerFragment offlineMapControllerFragment,
                                                 FragmentManager fragmentManager);

    /**
     * Get download progress icon button
     *
     * @return Download progress icon
     */
    View getDownloadButton();
}
