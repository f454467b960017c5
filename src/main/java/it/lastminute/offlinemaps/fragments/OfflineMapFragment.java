/*
 * Hosts the offline vector map and connects it to the shared map controller's data, presenter and
 * download flow. onCreateView fetches the add-on, the presenter and the progress views, then asks
 * the map view to load the add-on's style. Only when onStyleLoaded hands back the map are
 * listeners, data, camera and offline buttons set up; until then the methods that touch map
 * content do nothing, because the map field is null. The region download runs through the offline
 * manager with this fragment as observer, and its progress, completion and failure drive the
 * dialog, the inline bar, the download button and a saved flag. Marker taps are matched back to
 * POIs to show info windows and open item details.
 */
package it.lastminute.offlinemaps.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.addons.M2AddonsFactory;
import com.fenlara.m2acore.addons.OfflineMapAddon;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2ANetworkHelper;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.LMMapOfflineControllerFragment;
import com.fenlara.m2acore.maps.LMOfflineMapProgressDelegate;
import com.fenlara.m2acore.maps.LMPoisLoadable;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapOfflinePresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;
import com.mapbox.vectormap.GeoBounds;
import com.mapbox.vectormap.MapMarker;
import com.mapbox.vectormap.OfflineDownload;
import com.mapbox.vectormap.OfflineManager;
import com.mapbox.vectormap.OfflineRegionDefinition;
import com.mapbox.vectormap.VectorMapView;
import com.squareup.picasso.Picasso;

import it.lastminute.offlinemaps.adapters.OfflineMapLatLngAdapter;
import it.lastminute.offlinemaps.business.OfflineMapCameraBusiness;
import it.lastminute.offlinemaps.business.OfflineMapPoiAndItinerariesLoadBusiness;

import java.util.ArrayList;

/**
 * This class extends the LMMapOfflineControllerFragment in order to use the offline vector map:
 * the map of OnlineGMapsFragment drawn with the style of the offline map add-on, plus the download
 * of the add-on's region for use without a connection and a button centring on that region.
 */
public class OfflineMapFragment extends LMMapOfflineControllerFragment
        implements VectorMapView.OnStyleLoadedListener,
                   VectorMapView.OnMarkerClickListener,
                   VectorMapView.OnInfoWindowClickListener,
                   LMPoisLoadable<MapMarker>,
                   OfflineDownload.Observer {

    private static final String TAG = OfflineMapFragment.class.getName();

    /**
     * Null from initMapView until onStyleLoaded. Most methods check it first; zoomOnSelectedItem
     * relies on the check in refreshData, and onMarkerClick runs only as a listener of a loaded
     * map.
     */
    private VectorMapView map;
    /**
     * The camera business receives this same adapter instance, so region and style boxes are
     * computed the same way in both places.
     */
    private final OfflineMapLatLngAdapter offlineMapLatLngAdapter;
    private final OfflineMapCameraBusiness offlineMapCameraBusiness;
    private final MapSelectedItemBusiness selectedItemBusiness;
    private final OfflineMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;

    /**
     * Set in onCreateView. It supplies the style URL, the region's corner coordinates and the zoom
     * range for the download.
     */
    private OfflineMapAddon offlineMapAddon;
    /**
     * Null when neither the activity nor the parent fragment supplies a MapOfflinePresenter. In
     * that case the offline buttons, the progress structures and the Wi-Fi warning are all
     * skipped.
     */
    @Nullable
    private MapOfflinePresenter mapPresenter;
    @Nullable
    private LMOfflineMapProgressDelegate dialogProgressDelegate;
    @Nullable
    private LMOfflineMapProgressDelegate layoutProgressDelegate;
    /**
     * Non-null only while a download is running. onComplete, onError and stopMapDownload set it
     * back to null, and downloadOfflineRegion refuses to start while it is set.
     */
    @Nullable
    private OfflineDownload offlineDownload;
    /**
     * The download outlives the screen, so its end is stored with the application context.
     */
    private Context applicationContext;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; data
     * travels through the arguments Bundle instead.
     */
    public OfflineMapFragment() {
        offlineMapLatLngAdapter = new OfflineMapLatLngAdapter();
        offlineMapCameraBusiness = new OfflineMapCameraBusiness(offlineMapLatLngAdapter);
        selectedItemBusiness = new MapSelectedItemBusiness();
        mapPoiAndItinerariesLoadBusiness = new OfflineMapPoiAndItinerariesLoadBusiness();
    }

    /**
     * mapStyleJson may be null. The lists and the selected key are copied from mapDatas into the
     * arguments under the controller's keys.
     */
    public static OfflineMapFragment newInstance(@NonNull LMMapDatas mapDatas,
                                                 @Nullable String mapStyleJson) {
        M2ALog.d(TAG, "newInstance");
        OfflineMapFragment fragment = new OfflineMapFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_POIS, mapDatas.poiList);
        args.putString(ARG_MAP_STYLE_JSON, mapStyleJson);
        args.putParcelableArrayList(ARG_ITINERARIES, mapDatas.itineraryItemArrayList);
        args.putString(ARG_SELECTED_POI, mapDatas.selectedItemKey);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M2ALog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_offline_map, container, false);

        // Fetched before initMapView, which reads the style URL from it.
        offlineMapAddon = new M2AddonsFactory<OfflineMapAddon>().get(M2AddonsConstants.ADDONS_NAMES.mapbox);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Kept for the download and for saving its completed flag.
            applicationContext = activity.getApplicationContext();
            initItemDetailLinkator();
            initMapInfoOverlayStructures();

            // The presenter must be found before initializeOfflineStructures, which needs its
            // progress dialog, and before onStyleLoaded calls initOfflineButtons.
            mapPresenter = retrieveExternalMapPresenter();
            if (mapPresenter != null) {
                initializeOfflineStructures(mapPresenter.buildOfflineMapProgressDialog(this, requireFragmentManager()), view);
            }
            // Runs only with an activity; without one the map view never loads a style and map
            // stays null.
            initMapView(view);
        }

        return view;
    }

    private void initMapView(View view) {
        M2ALog.d(TAG, "initMapView");
        // Every new view holds a new map, which is usable once its style has loaded.
        map = null;
        VectorMapView mapView = view.findViewById(R.id.offline_mapview);
        // This fragment is the style listener, so onStyleLoaded receives the usable map.
        mapView.loadStyle(offlineMapAddon.getStyleUrl(), this);
    }

    @Override
    public void onStyleLoaded(VectorMapView map) {
        M2ALog.d(TAG, "onStyleLoaded");
        // The parameter shadows the field; storing it here is what lets every null-checked method
        // start working.
        this.map = map;
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        // Started only now that the map exists, because any camera move from the style needs a
        // map.
        retrieveMapStyleAsync(this, mapStyleJson);

        // The selected item's id is carried over so the first refresh zooms on it instead of
        // fitting all data.
        String id = selectedItem != null ? selectedItem.getMyId() : null;
        // Redraws the data held by the fragment, with centering on, so the camera either frames
        // everything or zooms on the kept selection.
        refreshData(new LMMapDatas(poiList, itineraryList, id), true, progressBar);

        // Buttons come last, once the map they act on is ready.
        initOfflineButtons();
    }

    @Nullable
    private MapOfflinePresenter retrieveExternalMapPresenter() {
        M2ALog.d(TAG, "retrieveExternalMapPresenter");

        MapPresenter presenter = null;
        // The activity is checked first, so its presenter wins over the parent fragment's.
        if (getActivity() instanceof MapPresenterRecoverable) {
            // The presenter found here may be of any MapPresenter kind.
            presenter = ((MapPresenterRecoverable) getActivity()).getMapPresenter();
        } else if (getParentFragment() instanceof MapPresenterRecoverable) {
            presenter = ((MapPresenterRecoverable) getParentFragment()).getMapPresenter();
        }

        // A presenter of another kind counts as none.
        return presenter instanceof MapOfflinePresenter ? (MapOfflinePresenter) presenter : null;
    }

    /**
     * The centre button is shown at once. Until the region is downloaded the download prompt is
     * shown once, and after that the download button.
     */
    private void initOfflineButtons() {
        FragmentActivity activity = getActivity();
        if (mapPresenter == null || activity == null) {
            return;
        }
        // Called before the buttons are read from the presenter.
        mapPresenter.initMapDownloadStructures(activity);

        View centerButton = mapPresenter.getCenterOfflineMapButton();
        if (centerButton != null) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerOnOfflineRegion();
                }
            });
        }

        // This is the flag that onComplete saves, so after a finished download neither the prompt
        // nor the download button appears.
        if (!M2APreferenceHelper.isOfflineMapDownloaded(activity)) {
            if (M2APreferenceHelper.isOfflineMapDownloadPopupShowed(activity)) {
                showDownloadMapButton();
            } else {
                mapPresenter.showDialogToDownloadOfflineMap(this, requireFragmentManager());
            }
        }
    }

    public void centerOnOfflineRegion() {
        M2ALog.d(TAG, "centerOnOfflineRegion");
        // With map still null, centerMapInRegion does nothing.
        offlineMapCameraBusiness.centerMapInRegion(retrieveOfflineRegion(), map);
    }

    @NonNull
    private GeoBounds retrieveOfflineRegion() {
        // The same box is used for the centre button and for the download definition.
        return offlineMapLatLngAdapter.getBoundsFromCorners(offlineMapAddon.topLeftLat, offlineMapAddon.topLeftLng,
                offlineMapAddon.bottomRightLat, offlineMapAddon.bottomRightLng);
    }

    //****** Offline structures ******

    @Override
    public void initializeOfflineStructures(@NonNull DialogFragment fragment, View layout) {
        M2ALog.d(TAG, "initializeOfflineStructures");
        // The dialog is shown through the manager that holds this fragment, as its target.
        dialogProgressDelegate = LMOfflineMapProgressDelegate.Builder.build(fragment, requireFragmentManager());
        // The inline progress bar is looked up inside the given layout by its id.
        layoutProgressDelegate = LMOfflineMapProgressDelegate.Builder.build(layout, R.id.pb_offline_download);
    }

    @Override
    public void showDownloadMapButton() {
        // Without a presenter, or without a button from it, nothing is shown.
        View downloadButton = mapPresenter != null ? mapPresenter.getDownloadButton() : null;
        if (downloadButton != null) {
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideDownloadMapButton() {
        View downloadButton = mapPresenter != null ? mapPresenter.getDownloadButton() : null;
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Over Wi-Fi the download starts at once; otherwise only after the user agrees to the
     * warning.
     */
    @Override
    public void startMapDownload() {
        M2ALog.d(TAG, "startMapDownload");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only a Wi-Fi connection counts here. On any other network, with no presenter, nothing
        // happens at all.
        if (M2ANetworkHelper.isNetworkOnline(activity, ConnectivityManager.TYPE_WIFI)) {
            downloadOfflineRegion();
        } else if (mapPresenter != null) {
            mapPresenter.showWifiAlertToDownloadOfflineMap(requireFragmentManager(),
                    getString(R.string.offline_map_wifi_message),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button downloads. Any other button, like
                            // cancelling the dialog, brings back the download button so the user
                            // can try again later.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                downloadOfflineRegion();
                            } else {
                                showDownloadMapButton();
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showDownloadMapButton();
                        }
                    });
        }
    }

    private void downloadOfflineRegion() {
        // A download under way is not started twice.
        if (offlineDownload != null || applicationContext == null) {
            return;
        }
        M2ALog.d(TAG, "downloadOfflineRegion");
        // The button is hidden before progress starts, and it reappears through stopMapDownload or
        // onError.
        hideDownloadMapButton();
        if (dialogProgressDelegate != null) {
            dialogProgressDelegate.startProgress();
        }
        if (layoutProgressDelegate != null) {
            layoutProgressDelegate.startProgress();
        }

        // The definition pairs the style URL with the region box and the add-on's minimum and
        // maximum zoom.
        OfflineRegionDefinition definition = new OfflineRegionDefinition(offlineMapAddon.getStyleUrl(),
                retrieveOfflineRegion(), offlineMapAddon.zoomLevelMin, offlineMapAddon.zoomLevelMax);
        // Passing this fragment as observer routes onProgress, onComplete and onError here. The
        // returned handle marks the download as running.
        offlineDownload = OfflineManager.getInstance(applicationContext).downloadRegion(definition, this);
    }

    @Override
    public void stopMapDownload() {
        M2ALog.d(TAG, "stopMapDownload");
        if (offlineDownload != null) {
            // The handle is cancelled and then cleared, so a later start is not refused.
            offlineDownload.cancel();
            offlineDownload = null;
        }
        // Progress ends and the button comes back even when no download was running.
        endProgress();
        showDownloadMapButton();
    }

    private void endProgress() {
        if (dialogProgressDelegate != null) {
            dialogProgressDelegate.endProgress();
        }
        if (layoutProgressDelegate != null) {
            layoutProgressDelegate.endProgress();
        }
    }

    @Override
    public void onProgress(long completedTiles, long requiredTiles) {
        // Multiplying before dividing keeps the precision: 250 of 1000 tiles gives 250 * 100 /
        // 1000 = 25, while 250 / 1000 * 100 would give 0.
        int percentage = (int) (completedTiles * 100 / requiredTiles);
        if (dialogProgressDelegate != null) {
            dialogProgressDelegate.setPercentage(percentage);
        }
        if (layoutProgressDelegate != null) {
            layoutProgressDelegate.setPercentage(percentage);
        }
    }

    @Override
    public void onComplete(long tiles) {
        M2ALog.d(TAG, String.format("onComplete: %s tiles", tiles));
        // Cleared first so the running-download guard no longer holds.
        offlineDownload = null;
        endProgress();
        // The application context is used so the flag is saved even if the fragment is no longer
        // attached; the toast below needs an activity.
        M2APreferenceHelper.saveOfflineMapIsDownloaded(applicationContext, true);
        if (getActivity() != null) {
            M2AToastHelper.showToast(getActivity(), getString(R.string.offline_map_download_done));
        }
    }

    @Override
    public void onError(String message) {
        M2ALog.e(TAG, String.format("onError: %s", message));
        // Cleared so the download button shown below can start a new attempt.
        offlineDownload = null;
        endProgress();
        if (getActivity() != null) {
            M2AToastHelper.showWarningToast(getActivity(), getString(R.string.offline_map_download_error));
        }
        showDownloadMapButton();
    }

    //****** Map contents ******

    @Override
    public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean centerOnPoi, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshPOIs");

        // The markers shown are removed first, so a null or empty list leaves none.
        clearPOIList();

        // A null or empty list clears the markers but leaves this.poiList as it was, so marker
        // lookups still search the previous list.
        if (map != null && poiList != null && !poiList.isEmpty()) {
            this.poiList = poiList;

            // Markers are built from the activity's context. This fragment receives them in
            // poisLoadedCallback, which adds them to the map.
            mapPoiAndItinerariesLoadBusiness.loadPOIs(getActivity(), poiList, this, progressBar);

            if (centerOnPoi) {
                // MAP_ZOOM_LEVEL applies only when the list yields a single coordinate.
                offlineMapCameraBusiness.correctCameraBounds(map, poiList, null, MAP_ZOOM_LEVEL);
            }
        }
    }

    @Override
    public void refreshItineraries(ArrayList<LMItineraryItem> itineraryList, boolean centerOnItinerary, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshItineraries");

        // Lines are cleared even when the new list is null or empty.
        clearItineraryList();

        if (map != null && itineraryList != null && !itineraryList.isEmpty()) {
            this.itineraryList = itineraryList;

            // The lines are drawn straight away on the UI thread, with the progress bar shown
            // around the loop.
            mapPoiAndItinerariesLoadBusiness.loadItineraries(itineraryList, map, progressBar);

            if (centerOnItinerary) {
                offlineMapCameraBusiness.correctCameraBounds(map, null, itineraryList, MAP_ZOOM_LEVEL);
            }
        }
    }

    @Override
    public void refreshData(LMMapDatas mapDatas, boolean centerOnSelectedPoiInPoiList, @Nullable ProgressBar progressBar) {
        M2ALog.d(TAG, "refreshData");

        // Before the style loads this does nothing; onStyleLoaded repeats the call with the stored
        // lists.
        if (map != null) {
            if (centerOnSelectedPoiInPoiList) {
                // An empty key fits the camera around all POIs and itineraries; otherwise only the
                // selected item is zoomed on.
                if (TextUtils.isEmpty(mapDatas.selectedItemKey)) {
                    offlineMapCameraBusiness.correctCameraBounds(map,
                            mapDatas.poiList, mapDatas.itineraryItemArrayList, MAP_ZOOM_SELECTED_ITEM_LEVEL);
                } else {
                    zoomOnSelectedItem(mapDatas, mapDatas.selectedItemKey);
                }
            }

            // Centering is off here so the camera move chosen above is not replaced; each refresh
            // clears the old content first.
            refreshPOIs(mapDatas.poiList, false, progressBar);
            refreshItineraries(mapDatas.itineraryItemArrayList, false, progressBar);
        }
    }

    private void zoomOnSelectedItem(LMMapDatas mapDatas, String selectedItemKey) {
        // Updates the selectedItem field, which onStyleLoaded reads again when a new map view
        // loads.
        selectedItem = selectedItemBusiness.retrieveSelectedItemFromPoiList(mapDatas.poiList, selectedItemKey);

        // Items without a latitude leave the camera where it is.
        if (selectedItem != null && selectedItem.getLatitude() != null) {
            // Only the latitude is checked; the longitude is read as it is.
            map.animateCamera(offlineMapCameraBusiness.buildCameraMovement(selectedItem.getLatitudeD(),
                    selectedItem.getLongitudeD(), MAP_ZOOM_SELECTED_ITEM_LEVEL));
        }
    }

    @Override
    public void clearPOIList() {
        if (map != null) {
            // Before the style loads there are no markers to remove.
            map.clearMarkers();
        }
    }

    @Override
    public void clearItineraryList() {
        if (map != null) {
            map.clearLines();
        }
    }

    @Override
    public void poisLoadedCallback(ArrayList<MapMarker> markerList) {
        M2ALog.d(TAG, "poisLoadedCallback");
        // A null list is ignored, and the markers are added in list order.
        if (map != null && markerList != null) {
            for (MapMarker marker : markerList) {
                map.addMarker(marker);
            }
        }
    }

    @Override
    public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
        // Stored even when null; only a non-null style moves the camera.
        this.mapStyle = mapStyle;
        if (mapStyle != null) {
            offlineMapCameraBusiness.centerMapFromStyle(mapStyle, map);
        }
    }

    @Override
    public void centerOnMyLocation() {
        M2ALog.d(TAG, "centerOnMyLocation");
        // A null activity or map makes the camera business return without moving.
        offlineMapCameraBusiness.centerOnMyLocation(getActivity(), map);
    }

    //****** Info windows ******

    /**
     * Opens the POI's info window above its marker, loads its image and centres the camera on it.
     */
    @Override
    public boolean onMarkerClick(MapMarker marker) {
        M2ALog.d(TAG, "onMarkerClick");
        // poiList is the list last stored by refreshPOIs.
        LMPoiItem poiItem = mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
        LMMapInfoViewHolder holder = poiItem != null ? mapInfoWindowHelper.getInfoWindow(poiItem) : null;
        // Returns false when the marker matches no POI or no info view is available.
        if (holder == null || holder.viewContainer == null) {
            return false;
        }

        map.showInfoWindow(marker, holder.viewContainer);
        if (holder.image != null && !TextUtils.isEmpty(poiItem.getPopupImage())) {
            // Picasso loads the popup image into the info window's image view after the window is
            // shown.
            Picasso.get().load(poiItem.getPopupImage()).into(holder.image);
        }
        // Uses the two-argument move, which keeps the current zoom.
        map.animateCamera(offlineMapCameraBusiness.buildCameraMovement(marker.getPosition().latitude,
                marker.getPosition().longitude));
        return true;
    }

    @Override
    public void onInfoWindowClick(MapMarker marker) {
        M2ALog.d(TAG, "onInfoWindowClick");
        // Markers that match no POI in poiList are ignored.
        LMPoiItem poiItemFromMarker = mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
        if (poiItemFromMarker != null) {
            onInfoWindowClick(poiItemFromMarker.getMyId());
        }
    }

    @Override
    public void onInfoWindowClick(String poiItemId) {
        M2ALog.d(TAG, "onInfoWindowClick");
        // The id comes from the POI matched in onInfoWindowClick(MapMarker) or from the controller
        // itself.
        itemDetailLinkHelper.linkOnItemDetail(poiItemId);
    }
}
