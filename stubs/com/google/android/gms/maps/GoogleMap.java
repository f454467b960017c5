/* Stand-in for the Google Maps SDK (Play services cannot run here): the map. It keeps the
 * markers, lines, camera, map type, listeners and info window adapter it is given and draws the
 * markers and lines on a plain background (no tiles). Camera moves take effect at once.
 * A tap on a marker (tapMarker, or a touch on the drawn marker) does what the map does when no
 * marker click listener is set: it opens the marker's info window and centres the camera on it.
 * A tap on the open window (tapInfoWindow, or a touch on it) goes to the info window click
 * listener. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapSurfaceView surface;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MapProjection.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private boolean renderingInfoWindow;
    private CameraUpdate pendingUpdate;
    private CancelableCallback pendingCallback;

    GoogleMap(MapSurfaceView surface) {
        this.surface = surface;
        surface.setMap(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        surface.onMapChanged();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        surface.onMapChanged();
        return polyline;
    }

    /** Removes every marker and line, and closes the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
        surface.onMapChanged();
    }

    public void setMapType(int type) {
        mapType = type;
        surface.onMapChanged();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The newest last known fix of the GPS and network providers, while the location layer is
     * on; null without a fix or without the location permission.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) surface.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (locationManager != null) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission or no such provider: no fix from it.
                }
            }
        }
        return best;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The move is not animated. A move that fits bounds waits until the map has a size.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (update.needsMapSize() && !surface.hasSize()) {
            if (pendingCallback != null) {
                pendingCallback.onCancel();
            }
            pendingUpdate = update;
            pendingCallback = callback;
            return;
        }
        cameraPosition = update.apply(cameraPosition, surface.getWidth(), surface.getHeight(), surface.tilePx());
        surface.onMapChanged();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** A user's tap on a marker. */
    public void tapMarker(Marker marker) {
        if (markers.contains(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A user's tap on the open info window; nothing happens when no window is open. */
    public void tapInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** The open info window's view, or null. */
    public View getInfoWindowView() {
        return infoWindowMarker != null ? surface.getInfoWindowContent() : null;
    }

    /** A tap on the map away from markers closes the info window. */
    void tapMap() {
        hideInfoWindow();
    }

    /**
     * Asks the adapter for the window (then for its contents); without either, a window with the
     * marker's title. A call made while the adapter is building the window is ignored.
     */
    @Override
    public void showInfoWindow(Marker marker) {
        if (renderingInfoWindow || !markers.contains(marker)) {
            return;
        }
        renderingInfoWindow = true;
        try {
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (view == null && marker.getTitle() != null) {
                view = surface.buildTitleWindow(marker.getTitle());
            }
            if (view != null) {
                infoWindowMarker = marker;
                surface.showInfoWindow(view);
            }
        } finally {
            renderingInfoWindow = false;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        surface.hideInfoWindow();
    }

    /** Applies a bounds move that waited for the map's size. */
    void onSurfaceSized() {
        if (pendingUpdate != null) {
            CameraUpdate update = pendingUpdate;
            CancelableCallback callback = pendingCallback;
            pendingUpdate = null;
            pendingCallback = null;
            animateCamera(update, 0, callback);
        }
    }
}
