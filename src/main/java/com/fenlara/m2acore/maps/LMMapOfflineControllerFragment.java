/*
 * Extends the map controller with offline map download: subclasses show a download button, wire a
 * dialog and layout, and start or stop the download.
 */
package com.fenlara.m2acore.maps;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class LMMapOfflineControllerFragment extends LMMapControllerFragment {

    public abstract void showDownloadMapButton();

    public abstract void initializeOfflineStructures(@NonNull DialogFragment fragment, View layout);

    public abstract void startMapDownload();

    public abstract void stopMapDownload();
}
