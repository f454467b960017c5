/*
 * Provides custom Google Maps info windows for POI markers. getInfoWindow maps the marker back to
 * its POI and gets a view holder from the helper. The first time a window is shown, it starts an
 * asynchronous Picasso load of the popup image and animates the camera to the marker. When the
 * bitmap arrives, the Target puts it in the image view and calls getInfoContents, which re-shows
 * the window. Google Maps draws an info window as a static image, so it must be re-shown to pick
 * up the new picture. infoWindow and markerShowingInfoWindow are state shared across these
 * callbacks.
 */
package it.lastminute.onlinemaps.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;
import com.fenlara.m2acore.maps.interfaces.MapInfoWindowDisplayable;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.lastminute.onlinemaps.business.OnMapCameraBusiness;
import it.lastminute.onlinemaps.business.OnMapPoiAndItinerariesLoadBusiness;

import java.lang.ref.WeakReference;
import java.util.List;

public class OnMapsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = OnMapsInfoWindowAdapter.class.getName();


    private List<LMPoiItem> poiList;

    /**
     * Held weakly so the adapter does not keep the map alive; the camera move is skipped once the
     * map has been collected.
     */
    private WeakReference<GoogleMap> googleMapRef;
    private MapInfoWindowDisplayable mapInfoWindowHelper;
    private OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness;
	private OnMapCameraBusiness onMapCameraBusiness;

    // Variables to manage the infoWindow popup
    private View infoWindow;
    /**
     * Last marker handed to the adapter, written by both getInfoWindow and getInfoContents.
     */
    private Marker markerShowingInfoWindow;




    public OnMapsInfoWindowAdapter(GoogleMap map, List<LMPoiItem> poiList,
                                   OnMapPoiAndItinerariesLoadBusiness mapPoiAndItinerariesLoadBusiness,
                                   OnMapCameraBusiness onMapCameraBusiness,
                                   MapInfoWindowDisplayable mapInfoWindowHelper) {
        this.mapPoiAndItinerariesLoadBusiness = mapPoiAndItinerariesLoadBusiness;
        this.poiList = poiList;
        this.onMapCameraBusiness = onMapCameraBusiness;
        this.googleMapRef = new WeakReference<>(map);
        this.mapInfoWindowHelper = mapInfoWindowHelper;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        M2ALog.d(TAG, String.format("getInfoWindow with marker with title: %s", marker.getTitle()));
        LMPoiItem poiItem = mapPoiAndItinerariesLoadBusiness.getPoiItemFromMarker(poiList, marker);
        M2ALog.d(TAG, String.format("poiItemFromMarker is null?: %s", (poiItem == null)));

        // The view representing the map info window is provided by mapInfoWindowHelper
        final LMMapInfoViewHolder holder = mapInfoWindowHelper.getInfoWindow(poiItem);
        if(holder != null) {
            // With a null holder, infoWindow keeps the view from the previous call, or null on the
            // first call.
            infoWindow = holder.viewContainer;
        }

        // The image load and camera move run only for a window that is not yet shown. Re-renders
        // of a window already on screen, such as the one triggered after the bitmap loads, skip
        // them and do not start another load.
        if (!marker.isInfoWindowShown()) {
            M2ALog.d(TAG, "infoWindow is not shown");
            markerShowingInfoWindow = marker;
            if(holder != null) {
                loadImage(marker, poiItem, holder.image);
            }

            centerCameraOnPoi(marker);
        }

        // A null return makes the map fall back to getInfoContents and its default frame.
        return infoWindow;
    }


    @Override
    public View getInfoContents(Marker marker) {
        M2ALog.d(TAG, "getInfoContents()");
        markerShowingInfoWindow = marker;

        // Re-show the InfoWindow so that it gets redrawn
        if (markerShowingInfoWindow != null && markerShowingInfoWindow.isInfoWindowShown())
            markerShowingInfoWindow.showInfoWindow();

        // Returns null so the map's default contents are used whenever getInfoWindow also returned
        // null.
        return null;
    }

    private void centerCameraOnPoi(Marker marker) {
        M2ALog.d(TAG, "centerCameraOnPoi()");

        CameraUpdate cameraUpdate = onMapCameraBusiness.buildCameraMovement(marker.getPosition().latitude,
                marker.getPosition().longitude);

        GoogleMap map = googleMapRef.get();
        if(map != null) {
            // 600 ms animation with no completion callback.
            map.animateCamera(cameraUpdate, 600, null);
        }
    }

    private void loadImage(final Marker marker, LMPoiItem lmPoiItem, final ImageView imageView ){
        M2ALog.d(TAG, "loadImage()");
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                M2ALog.d(TAG, "onBitmapLoaded()");

                // Setting the bitmap alone does not change the on-screen window, so the refresh
                // below re-shows it.
                imageView.setImageBitmap(bitmap);
                // Force InfoWindow refresh
                getInfoContents(marker);
            }


            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                M2ALog.d(TAG, "onBitmapFailed()");
            }


            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Clears any earlier picture in the reused view while the new image loads.
                imageView.setImageDrawable(null);
                M2ALog.d(TAG, "onPrepareLoad()");
            }
        };
        // Picasso keeps only a weak reference to a Target, so tagging the view holds it strongly
        // until the load finishes.
        imageView.setTag(target);

        Picasso.get().load(lmPoiItem.getPopupImage()).into(target);
    }
}
