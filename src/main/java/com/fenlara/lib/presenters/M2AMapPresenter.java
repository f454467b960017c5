/*
 * Wires the map screen's top bar and offline-map controls, and opens the offline download dialogs
 * for a map controller fragment. Builder.build finds the top bar under a parent view, attaches its
 * three click listeners and records whether the map is offline. Every later call depends on that,
 * because stylize, the augmented-reality button helpers and onActivityStart all read the topBar
 * and isMapOffline fields it sets. stylize turns an option string into a style, falls back to the
 * stored general style, hides the bar for one style id and shows or hides the alternate left
 * button from a stored flag. onActivityStart then finds the offline buttons in the activity, and a
 * download-button click opens the download dialog through the MapOfflinePresenter methods below.
 */
package com.fenlara.lib.presenters;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.OptionMapBean;
import com.fenlara.lib.map.MapStyleBean;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.map.offline.DownloadMapDialog;
import com.fenlara.lib.map.offline.DownloadMapProgressDialog;
import com.fenlara.lib.map.offline.DownloadMapWifiCheckDialog;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.lib.widget.popup.MapActionIconsInfosPopup;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;

public class M2AMapPresenter implements MapOfflinePresenter{

    private NavBar topBar;
    /**
     * Stays null until stylize runs with a top bar present. It then holds the bar's own progress
     * view.
     */
    public ProgressBar progressBar;

    private View centerOfflineMapButton;
    private FloatingActionButton downloadRegionButton;

    private static final String TAG = M2AMapPresenter.class.getName();

    /**
     * Set only by Builder.build. When false, onActivityStart leaves the offline buttons unset, so
     * both button getters return null.
     */
    private boolean isMapOffline;

    /**
     * Outside this package and its subclasses, instances come only from Builder.build, which also
     * fills topBar and isMapOffline.
     */
    protected M2AMapPresenter() {
    }

    /**
     * A null, empty or unparseable option gives a null bean, and the stored general style is used
     * instead.
     */
    public void stylize(String option,  @NonNull FragmentManager fragmentManager) {
        OptionMapBean optionMapBean = retrieveTabOptionsBean(option);
        restylingMapAndBTopBarWithMapOptions(optionMapBean, topBar, fragmentManager);

        // Assigned after restyling, so a presenter without a top bar keeps a null progressBar.
        if (topBar != null)
            progressBar = topBar.progress;
    }

    public void onActivityStart(LMMapControllerFragment lmMapControllerFragment,
                                @NonNull FragmentManager fragmentManager) {
        // All three checks must pass. The button lookups must come before the listener is
        // attached, since initMapDownloadStructures is what fills downloadRegionButton.
        if (isMapOffline &&
                lmMapControllerFragment != null && lmMapControllerFragment.getActivity() != null) {
            initMapDownloadStructures(lmMapControllerFragment.getActivity());

            if (downloadRegionButton != null)
                downloadRegionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click casts the controller, so callers that build an offline
                        // presenter must pass an LMMapOfflineControllerFragment here, or the click
                        // fails with ClassCastException.
                        showDialogToDownloadOfflineMap((LMMapOfflineControllerFragment) lmMapControllerFragment,
                                fragmentManager);
                    }
                });
        }
    }

    private void restylingMapAndBTopBarWithMapOptions(MapStyleBean optionMapBean, NavBar topBar,
                                                      @NonNull FragmentManager fragmentManager) {

        // The button is hidden first, so it only reappears if manageAugmentedRealityOptions finds
        // the stored presence flag set.
        hideAugmentedRealityButton();

        // Null here means the option string was missing or failed to parse.
        if (optionMapBean == null) {
            optionMapBean = MapStylePreferences.retrieveMapGeneralStyle();
        } else {
            //Store for other cases (e.g. no config)
            MapStylePreferences.storeMapGeneralStyle(optionMapBean);
        }

        // The stored style can itself be null, for example before any style was ever stored. In
        // that case the bar's visibility is left unchanged.
        if (optionMapBean != null) {
            manageTopBarVisibility(optionMapBean, topBar);
        }

        // Runs whether or not a style was found, because the presence flag comes from preferences
        // rather than from the option bean.
        manageAugmentedRealityOptions(fragmentManager);
    }

    private void manageTopBarVisibility(MapStyleBean optionMapBean, NavBar topBar) {
        String styleId = optionMapBean.getStyleId();
        // The bar, if the layout has one, is only hidden when the style id matches the resource
        // id. No other style id shows it again here.
        if (!TextUtils.isEmpty(styleId)){
            String layout_hiddennavbar_style_id = M2aApp.getInstance().getResources()
                    .getString(R.string.layout_hiddennavbar_style_id);
            if (styleId.equals(layout_hiddennavbar_style_id) && topBar != null) {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    private void manageAugmentedRealityOptions(@NonNull FragmentManager fragmentManager) {
        boolean augmentedRealityPresence = MapStylePreferences.retrieveAugmentedRealityPresence();
        if (augmentedRealityPresence) {
            showAugmentedRealityButton();
            launchInfosDialog(fragmentManager);
        } else {
            hideAugmentedRealityButton();
        }
    }

    private void launchInfosDialog(@NonNull FragmentManager fragmentManager) {
        // The info popup is shown only while MapActionIconsInfosPopup reports it has not been
        // shown yet, under the tag map_infos_dialog.
        if (!MapActionIconsInfosPopup.isAlreadyShown()) {
            MapActionIconsInfosPopup mapPopup = new MapActionIconsInfosPopup.MapPopupBuilder().build();
            mapPopup.show(fragmentManager, "map_infos_dialog");
        }
    }

    private void showAugmentedRealityButton() {
        if (topBar != null)
            topBar.showLeftAltBtn();
    }

    private void hideAugmentedRealityButton() {
        if (topBar != null)
            topBar.hideLeftAltBtn();
    }

    /**
     * Returns null for null or empty text, and also when building the bean throws
     * JsonSyntaxException. That error is logged, and any other exception propagates to stylize.
     */
    private OptionMapBean retrieveTabOptionsBean(String mapOptions) {
        OptionMapBean optionMapBean = null;
        if (!TextUtils.isEmpty(mapOptions)) {
            try {
                if (!TextUtils.isEmpty(mapOptions))  {
                    optionMapBean = OptionMapBean.Builder.build(mapOptions);
                }
                // Reached only when the build did not throw, so failed parses are never logged as
                // received options.
                Log.d(TAG, "Got options: " + mapOptions);
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }

        return optionMapBean;
    }

    @Nullable
    private NavBar setUpNavBar(View parent,
                               View.OnClickListener navbarLeftListener,
                               View.OnClickListener navbarRightListener,
                               View.OnClickListener topLeftBtnClickListener) {

        // Null is returned when parent is null or has no topbar view. Every later top bar use
        // checks for null for this reason.
        NavBar topBar = null;
        if (parent != null) {
            topBar = parent.findViewById(R.id.topbar);
            if (topBar != null) {
                topBar.setLeftBtnAction(navbarLeftListener);
                topBar.setRightBtnAction(navbarRightListener);
                topBar.setLeftAltBtnAction(topLeftBtnClickListener);
            }
        }
        return topBar;
    }

    /**
     * A null parent does nothing. Otherwise the given listener replaces any click action on the
     * map-type button.
     */
    public void setupMapType(View parent, @NonNull View.OnClickListener onClickListener) {
        if (parent != null) {
            View btMapType = parent.findViewById(R.id.typebtn);
            btMapType.setOnClickListener(onClickListener);
        }
    }

    public static class Builder {

        public static M2AMapPresenter build(
                @NonNull View parent,
                boolean isMapOffline,
                @NonNull View.OnClickListener navbarLeftListener,
                @NonNull View.OnClickListener navbarRightListener,
                @NonNull View.OnClickListener topLeftBtnClickListener
        ) {
            // topBar is assigned before the offline flag, and both are set before the presenter is
            // returned, so callers never see a half-built instance.
            M2AMapPresenter m2AMapPresenter = new M2AMapPresenter();

            m2AMapPresenter.topBar = m2AMapPresenter.setUpNavBar(parent,
                    navbarLeftListener,
                    navbarRightListener,
                    topLeftBtnClickListener);

            m2AMapPresenter.isMapOffline = isMapOffline;

            return m2AMapPresenter;
        }


    }

    /**
     * The download button is made visible only when no offline map has been downloaded and the map
     * info dialog was already shown. In every other case its layout visibility is left as it is.
     */
    @Override
    public void initMapDownloadStructures(FragmentActivity lmMapControllerActivity) {
        if (lmMapControllerActivity != null) {
            centerOfflineMapButton = lmMapControllerActivity.findViewById(R.id.bt_map_centermap);
            downloadRegionButton = lmMapControllerActivity.findViewById(R.id.bt_download_region);

            boolean offlineDataPresent = M2APreferenceHelper.isOfflineMapDownloaded(lmMapControllerActivity);
            if (!offlineDataPresent && downloadRegionButton != null){
                boolean dialogAlreadyShown = M2APreferenceHelper.isMapInfosDialogAlreadyShown(lmMapControllerActivity);
                if (dialogAlreadyShown)
                    downloadRegionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showDialogToDownloadOfflineMap(@NonNull LMMapOfflineControllerFragment offlineMapControllerFragment,
                                               FragmentManager fragmentManager) {
        // With a null fragment manager nothing happens. An exception from creating or showing the
        // dialog is logged as a warning, and no dialog appears.
        if (fragmentManager != null) {
            try {
                DownloadMapDialog downloadMapDialog = DownloadMapDialog.newInstance(offlineMapControllerFragment);
                // Not cancelable, so back presses and outside touches do not dismiss it.
                downloadMapDialog.setCancelable(false);
                downloadMapDialog.show(fragmentManager, "OfflineDialogDownload");

            } catch (Exception e) {
                M2ALog.w(TAG, android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void showWifiAlertToDownloadOfflineMap(FragmentManager fragmentManager,
                                                  String data,
                                                  DialogInterface.OnClickListener downloadOfflineMapClickListener,
                                                  DialogInterface.OnCancelListener onCancelListener) {
        // fragmentManager is used directly with no null check, so callers must supply one.
        // Cancelling this dialog is allowed and is forwarded to onCancelListener.
        DownloadMapWifiCheckDialog downloadMapDialogWifi = DownloadMapWifiCheckDialog.newInstance(data);
        downloadMapDialogWifi.setClickListener(downloadOfflineMapClickListener);
        downloadMapDialogWifi.setCancelable(true);
        downloadMapDialogWifi.setCancelListener(onCancelListener);
        downloadMapDialogWifi.show(fragmentManager, "wifialertdialog");
    }

    @Override
    public DialogFragment buildOfflineMapProgressDialog(
            @NonNull LMMapOfflineControllerFragment lmMapOfflineControllerFragment,
            @NonNull FragmentManager fragmentManager) {
        // The dialog is built and made non-cancelable but not shown. The caller decides when to
        // show it and with which manager.
        DownloadMapProgressDialog dialogProgressDownloadingMap = DownloadMapProgressDialog
                .newInstance(lmMapOfflineControllerFragment);
        dialogProgressDownloadingMap.setCancelable(false);

        return dialogProgressDownloadingMap;
    }

    @Override
    @Nullable
    public View getDownloadButton() {
        // Null until initMapDownloadStructures has run and found the view.
        return downloadRegionButton;
    }

    @Override
    public View getCenterOfflineMapButton() {
        return centerOfflineMapButton;
    }

}
