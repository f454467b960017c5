/*
 * Builds Google Maps CameraUpdates for three cases: a point with a zoom, a bounds fit, and a point
 * that keeps the current zoom. It also applies these updates to a map. correctCameraBounds gathers
 * the POI and itinerary coordinates on a background AsyncTask thread and animates the camera in
 * onPostExecute on the main thread. The style-based methods prefer region bounds and fall back to
 * a latitude/longitude/zoom point. The location method moves to the device fix or shows a toast.
 */
package it.lastminute.onlinemaps.business;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.maps.business.MapCameraBusiness;
import com.fenlara.m2acore.maps.business.MapPOIsCoordsBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;
import it.lastminute.onlinemaps.adapters.OnlineMapLatLngAdapter;

import java.util.ArrayList;

public class OnMapCameraBusiness extends MapCameraBusiness<CameraUpdate, GoogleMap, LatLngBounds>{

    private final OnlineMapLatLngAdapter latLngAdapter;

    public OnMapCameraBusiness(@NonNull OnlineMapLatLngAdapter latLngAdapter) {
        this.latLngAdapter = latLngAdapter;
    }

    @Override
    public CameraUpdate buildCameraMovement(double latitude, double longitude, int zoom) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().
                    zoom(zoom).target(new LatLng(latitude, longitude)).build());
    }

    @Override
    public CameraUpdate buildCameraMovement(LatLngBounds bounds) {
        // LATLNG_BOUNDS_PADDING is inherited. An update built by newLatLngBounds without a size
        // may only be applied after the map view has been laid out, or the map throws.
        return CameraUpdateFactory.newLatLngBounds(bounds, LATLNG_BOUNDS_PADDING);
    }

    @Override
    public CameraUpdate buildCameraMovement(double latitude, double longitude) {
        // Keeps the current zoom (a CameraPosition built with no zoom would zoom out to the world).
        return CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
    }

    @Override
    public void correctCameraBounds(@Nullable final GoogleMap googleMap,
                                    final ArrayList<LMPoiItem> poiList, final ArrayList<LMItineraryItem> itineraryList, final int zoom) {

        // AsyncTask.execute must be called from the main thread, and onPostExecute runs there.
        new AsyncTask<Void, Void, CameraUpdate>() {

            @Override
            protected CameraUpdate doInBackground(Void... params) {

                CameraUpdate cameraUpdate = null;

                LatLngBounds latLngBounds;
                ArrayList<LMPoiCoord> coords = MapPOIsCoordsBusiness.retrievePOIsAndItinerariesCoordinates(poiList, itineraryList);

                // With no coordinates the result stays null and the camera does not move.
                if (coords != null && coords.size() > 0) {
                    // Two or more points fit a bounds. A single point would give zero-size bounds,
                    // so it is centred with the given zoom instead.
                    if (coords.size() > 1) {
                        // Fit the camera to the bounds of all coordinates
                        latLngBounds = latLngAdapter.buildLatLngBoundsFromPoiCoordsList(coords);
                        cameraUpdate = buildCameraMovement(latLngBounds);
                    } else {
                        // If there is only one coordinate center map on it and zoom
                        LMPoiCoord coord = coords.get(0);
                        cameraUpdate = buildCameraMovement(coord.latitude, coord.longitude, zoom);
                    }
                }

                return cameraUpdate;
            }
            @Override
            protected void onPostExecute(CameraUpdate cameraUpdate) {
                super.onPostExecute(cameraUpdate);

                // Actually move camera
                if(cameraUpdate != null && googleMap != null) {
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        }.execute();
    }



    @Override
    public void centerMapFromStyle(LMMapStyle mapStyle, GoogleMap googleMap) {
        // Region bounds take priority; with neither bounds nor both coordinate strings present,
        // nothing happens.
        if (googleMap != null && mapStyle != null) {
            if (mapStyle.hasRegionBounds()) {
                centerMapInBounds(mapStyle, googleMap);
            } else if (!TextUtils.isEmpty(mapStyle.getLatitude()) && !TextUtils.isEmpty(mapStyle.getLongitude())) {
                centerMapInPoint(mapStyle, googleMap);
            }
        }


    }
    @Override
    protected void centerMapInBounds(LMMapStyle mapStyle, GoogleMap googleMap) {
        // The adapter returns null when the style has no region bounds, so this relies on the
        // caller's hasRegionBounds check.
        LatLngBounds bounds = latLngAdapter.getLatLngBoundsFromMapStyle(mapStyle);
        googleMap.animateCamera(buildCameraMovement(bounds));
    }

    @Override
    public void centerMapInPoint(LMMapStyle mapStyle, GoogleMap googleMap) {
        // parseDouble throws NumberFormatException on non-numeric strings; centerMapFromStyle only
        // checks that they are non-empty.
        googleMap.animateCamera(buildCameraMovement(Double.parseDouble(mapStyle.getLatitude()),
                Double.parseDouble(mapStyle.getLongitude()), mapStyle.getZoomLevel()));
    }

    @Override
    public void centerOnMyLocation(FragmentActivity activity, GoogleMap googleMap) {
        // getMyLocation returns null while the my-location layer is off or has no fix yet; in that
        // case a toast asks the user to wait for GPS.
        Location myLocation = googleMap.getMyLocation();
        if (myLocation != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
                    myLocation.getLatitude(), myLocation.getLongitude())));
        else
            M2AToastHelper.showToast(activity, activity.getString(R.string.looking_for_gps));
    }
}
