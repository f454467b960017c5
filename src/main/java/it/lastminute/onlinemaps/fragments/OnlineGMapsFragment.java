/*
 * Shows points of interest and itineraries on a Google map inside the shared map controller
 * fragment, and handles marker clicks, info windows, map type and camera moves. The factory
 * methods put the lists, the style JSON and an optional selected key into the arguments Bundle. If
 * the Play services check passes, onCreateView asks the child SupportMapFragment for the map
 * asynchronously. onMapReady then stores the map, requests the style and calls refreshData, which
 * moves the camera before reloading POIs and itineraries. POI markers are added later in
 * poisLoadedCallback, and almost every operation does nothing while googleMap is still null.
 */
package it.lastminute.onlinemaps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlara.m2acore.helpers.M2AGooglePlayHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;
import com.fenlara.m2acore.maps.business.MapSelectedItemBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapDatas;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.maps.presenters.MapPresenter;
import com.fenlara.m2acore.maps.presenters.MapPresenterRecoverable;

import it.lastminute.onlinemaps.OnPoisLoadable;
import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnMapsInfoWindowAdapter;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;
import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.util.ArrayList;

/**
 * This class extends the LMMapControllerFragment in order to use GoogleMaps.
 */
public class OnlineGMapsFragment extends LMMapControllerFragment
		implements OnMapReadyCallback,
				   GoogleMap.OnMarkerClickListener,
				   GoogleMap.OnInfoWindowClickListener, OnPoisLoadable {

	private static final String TAG = OnlineGMapsFragment.class.getName();
	/**
	 * Null until onMapReady runs; public operations check it so calls made before the map exists
	 * are ignored.
	 */
	private GoogleMap googleMap;
	/**
	 * The three helpers are built once per instance and are also handed to each info window
	 * adapter, so they share its state.
	 */
	private final OnMapCameraBusiness onMapCameraBusiness;
	private final MapSelectedItemBusiness selectedItemBusiness;
	private final OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;

	/**
	 * Fragments are re-created through this public no-argument constructor, so any input data must
	 * travel in the arguments Bundle set by newInstance.
	 */
	public OnlineGMapsFragment() {

		final OnlineMapLatLngAdapter onlineMapLatLngAdapter = new OnlineMapLatLngAdapter();
		onMapCameraBusiness = new OnMapCameraBusiness(onlineMapLatLngAdapter);
		selectedItemBusiness = new MapSelectedItemBusiness();
		mapPoiAndItinerariesLoadBusiness = new OnMapPoiAndItinerariesLoadBusiness();
	}

	/**
	 * Builds the arguments without a selected key, so nothing is preselected from this entry
	 * point.
	 */
	public static OnlineGMapsFragment newInstance(ArrayList<LMPoiItem> poiItemArrayList,
												  ArrayList<LMItineraryItem> itineraryItemArrayList,
												  @Nullable String mapStyleJson){

		M2ALog.i(TAG, "newInstance");
		OnlineGMapsFragment fragment = new OnlineGMapsFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("arg_pois", poiItemArrayList);
		args.putString("arg_map_style_json", mapStyleJson);
		args.putParcelableArrayList("arg_itineraries", itineraryItemArrayList);

		fragment.setArguments(args);
		return fragment;
	}

	public static OnlineGMapsFragment newInstance(@NonNull LMMapDatas mapDatas,
										   		  @Nullable String mapStyleJson){
		M2ALog.d(TAG, "newInstance");
		OnlineGMapsFragment fragment = new OnlineGMapsFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("arg_pois", mapDatas.poiList);
		args.putString("arg_map_style_json", mapStyleJson);
		args.putParcelableArrayList("arg_itineraries", mapDatas.itineraryItemArrayList);

		// The selected key is stored only by this overload.
		args.putString("arg_selected_poi", mapDatas.selectedItemKey);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		M2ALog.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_online_gmap, container, false);

		FragmentActivity activity = getActivity();
		// With no activity or a failed Play services check the view is returned without requesting
		// a map, so googleMap stays null and later refresh calls have no effect.
		if(activity!= null && M2AGooglePlayHelper.checkPlayServices(activity)) {
			initMapView();
			initItemDetailLinkator();
			initMapInfoOverlayStructures();
		}

		return view;
	}

	private void initMapView(){
		M2ALog.d(TAG, "initMapView");

		if(googleMap == null){
			// The map lives in a child fragment declared in the layout, so it is looked up through
			// the child fragment manager.
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		M2ALog.d(TAG, "onMapReady");
		// initGoogleMap must run first because refreshData checks the googleMap field and would
		// otherwise skip all work.
		if(googleMap != null) {

			initGoogleMap(googleMap);

			personalizeMap(mapStyleJson, googleMap);

			// The current selection is carried into the rebuilt data, and passing true makes
			// refreshData either zoom on that item or fit all bounds.
			String id = selectedItem!=null?selectedItem.getMyId():null;
			LMMapDatas mapDatas = new LMMapDatas(poiList, itineraryList, id);

			refreshData(mapDatas, true, progressBar);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		M2ALog.d(TAG, "onMarkerClick");

		// Returning true consumes the click, which stops the map's default behaviour, so the info
		// window has to be opened here by hand.
		if(!marker.isInfoWindowShown()){
			marker.showInfoWindow();
		}


		return true;
	}

	private void initGoogleMap(GoogleMap googleMap) {
		M2ALog.d(TAG, String.format("initGoogleMap: %s", googleMap));

		this.googleMap = googleMap;
		this.googleMap.setOnInfoWindowClickListener(this);
		// The adapter captures the POI list as it is now; refreshPOIs installs a new one whenever
		// the list changes.
		this.googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap,
				poiList, mapPoiAndItinerariesLoadBusiness, onMapCameraBusiness, mapInfoWindowHelper));

		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// Enabling the location layer needs location permission, and the Maps API throws a
		// SecurityException without it; the built-in button is hidden because centerOnMyLocation
		// moves the camera instead.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
	}

	private void personalizeMap(String mapStyleJson, GoogleMap googleMap) {
		M2ALog.d(TAG, "personalizeMap");
		if (googleMap != null) {
			// The style is fetched asynchronously, with this fragment passed along as the receiver
			// of the result.
			retrieveMapStyleAsync(this, mapStyleJson);
		}
	}

	@Nullable
	private MapPresenter retrieveExternalMapPresenter() {
		M2ALog.d(TAG, "retrieveExternalMapPresenter");

		// The activity is checked before the parent fragment; if neither provides a presenter the
		// result is null.
		if (getActivity() instanceof MapPresenterRecoverable) {
			return ((MapPresenterRecoverable) getActivity()).getMapPresenter();
		} else if (getParentFragment() instanceof MapPresenterRecoverable) {
			return ((MapPresenterRecoverable) getParentFragment()).getMapPresenter();
		}

		return null;
	}

	@Override
	public void setSatelliteType() {
		M2ALog.d(TAG, "setSatelliteType");
		super.setSatelliteType();

		if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	@Override
	public void setNormalType() {
		super.setNormalType();
		M2ALog.d(TAG, "setNormalType");
		if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void refreshPOIs(ArrayList<LMPoiItem> poiList, boolean centerOnPoi, @Nullable ProgressBar progressBar) {
		M2ALog.d(TAG, "refreshPOIs");

		// The map is cleared even when the new list is null or empty, and in that case the old
		// poiList is kept, so the map ends up with no markers.
		clearPOIList();

		if(googleMap != null && poiList!= null && !poiList.isEmpty()) {
			M2ALog.d(TAG, String.format("refreshPOIs: poiSize=%s", poiList.size()));

			this.poiList = poiList;

			// The adapter is rebuilt so info windows look up entries in the new list rather than
			// the old one.
			this.googleMap.setInfoWindowAdapter(new OnMapsInfoWindowAdapter(googleMap,
					poiList, mapPoiAndItinerariesLoadBusiness, onMapCameraBusiness, mapInfoWindowHelper));

			// Markers are not added here; this fragment is passed as the OnPoisLoadable listener,
			// and the marker options come back through poisLoadedCallback.
			mapPoiAndItinerariesLoadBusiness.loadPOIs(getActivity(), poiList, this, progressBar);

			if (centerOnPoi) {
				// Passing null for itineraries makes the bounds come from POIs alone.
				onMapCameraBusiness.correctCameraBounds(googleMap, poiList, null, MAP_ZOOM_LEVEL);
			}
		}
	}

	@Override
	public void refreshItineraries(ArrayList<LMItineraryItem> itineraryList, boolean centerOnItinerary, @Nullable ProgressBar progressBar) {
		M2ALog.d(TAG, "refreshItineraries");

		// GoogleMap.clear removes every marker, polyline and overlay, not only itineraries.
		clearItineraryList();

		if(googleMap != null && itineraryList != null && !itineraryList.isEmpty()) {
			M2ALog.d(TAG, String.format("refreshItineraries: itinerairiesSize=%s", itineraryList.size()));
			this.itineraryList = itineraryList;

			// Unlike POIs, itineraries are drawn straight onto the map by the load helper.
			mapPoiAndItinerariesLoadBusiness.loadItineraries(itineraryList, googleMap, progressBar);

			if (centerOnItinerary) {
				onMapCameraBusiness.correctCameraBounds(googleMap, null, itineraryList, MAP_ZOOM_LEVEL);
			}
		}else{
			M2ALog.d(TAG, "refreshItineraries: no Itineraries");
		}
	}

	@Override
	public void centerOnMyLocation() {
		M2ALog.d(TAG, "centerOnMyLocation");
		if (googleMap != null) {
			onMapCameraBusiness.centerOnMyLocation(getActivity(), googleMap);
		}
	}

	@Override
	public void refreshData(final LMMapDatas mapDatas, boolean centerOnSelectedPoiInPoiList, @Nullable ProgressBar progressBar) {
		M2ALog.d(TAG, "refreshData");

		if(googleMap != null) {
			// For example, an empty selectedItemKey fits both lists at
			// MAP_ZOOM_SELECTED_ITEM_LEVEL, while a key such as a POI id animates the camera onto
			// that POI.
			if (centerOnSelectedPoiInPoiList) {

				if (TextUtils.isEmpty(mapDatas.selectedItemKey)) {
					onMapCameraBusiness.correctCameraBounds(googleMap,
							mapDatas.poiList, mapDatas.itineraryItemArrayList, MAP_ZOOM_SELECTED_ITEM_LEVEL);
				} else {
					zoomOnSelectedItem(mapDatas, mapDatas.selectedItemKey);
				}
			}

			// False is passed so the camera position chosen above is not moved again.
			refreshPOIs(mapDatas.poiList, false, progressBar);
			refreshItineraries(mapDatas.itineraryItemArrayList, false, progressBar);
		}
	}

	private void zoomOnSelectedItem(LMMapDatas mapDatas, String selectedItemKey) {
		M2ALog.d(TAG, "zoomOnSelectedItem");

		// Only the POI list is searched, and the inherited selectedItem is overwritten, even with
		// null when no item matches.
		selectedItem = selectedItemBusiness.retrieveSelectedItemFromPoiList(mapDatas.poiList, selectedItemKey);

		// Only latitude is checked for null before both coordinates are read as doubles.
		if (selectedItem != null && selectedItem.getLatitude() != null) {
			CameraUpdate cameraUpdate = onMapCameraBusiness.buildCameraMovement(selectedItem.getLatitudeD(), selectedItem.getLongitudeD(),
					MAP_ZOOM_SELECTED_ITEM_LEVEL);
			googleMap.animateCamera(cameraUpdate);
		}
	}

	@Override
	public void clearPOIList() {
		M2ALog.d(TAG, "clearPOIList");
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	@Override
	public void clearItineraryList() {
		M2ALog.d(TAG, "clearItineraryList");
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	@Override
	public void retrieveMapTypeCallback(LMMapStyle mapStyle) {
		// A null style is still stored, but the map is only re-centred for a non-null one.
		this.mapStyle = mapStyle;
		if (mapStyle != null) {
			onMapCameraBusiness.centerMapFromStyle(mapStyle, googleMap);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		M2ALog.d(TAG, "onInfoWindowClick");

		// The marker is mapped back to its POI through the current poiList; when nothing matches,
		// the click does nothing.
		final LMPoiItem poiItemFromMarker = mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
		if (poiItemFromMarker != null) {
			onInfoWindowClick(poiItemFromMarker.getMyId());
		}
	}

	@Override
	public void onInfoWindowClick(String poiItemId) {
		M2ALog.d(TAG, "onInfoWindowClick");
		// Both info window paths end here, with the POI id used to open the item detail.
		itemDetailLinkHelper.linkOnItemDetail(poiItemId);
	}

	@Override
	public void poisLoadedCallback(ArrayList<MarkerOptions> markerOptionsList) {
		M2ALog.d(TAG, "poisLoadedCallback");

		// One marker is added for each option; a null or empty list, or a missing map, adds
		// nothing.
		if(googleMap != null &&
				markerOptionsList!= null && !markerOptionsList.isEmpty()) {
			for (MarkerOptions markerOptions : markerOptionsList) {

				googleMap.addMarker(markerOptions);
			}
		}
	}
}
