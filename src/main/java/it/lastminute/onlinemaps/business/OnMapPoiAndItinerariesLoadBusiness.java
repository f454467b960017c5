/*
 * Turns itinerary and POI models into Google Maps drawing objects. Each itinerary becomes a
 * geodesic polyline with its colour and width. Each POI becomes a marker whose icon is either the
 * favourite resource or a bitmap from the inherited getMarkerBitmap. getPoiItemFromMarker goes the
 * other way, finding a POI again from a tapped marker by its position and title.
 */
package it.lastminute.onlinemaps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;

import it.lastminute.onlinemaps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OnMapPoiAndItinerariesLoadBusiness extends MapPOIsAndItinerariesLoadBusiness<MarkerOptions> {

	private static final String TAG = OnMapPoiAndItinerariesLoadBusiness.class.getName();

	@UiThread
	public void loadItineraries(ArrayList<LMItineraryItem> mItinerariesList, GoogleMap mMap, @Nullable ProgressBar mProgressBar) {
		if (mMap != null && mItinerariesList != null) {

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			for (LMItineraryItem itinerary : mItinerariesList) {
				LatLng[] coordinates = buildLatLngListFromPoiCoordList(itinerary);
				PolylineOptions rectOptions = buildPolylineOptions(itinerary, coordinates);
				mMap.addPolyline(rectOptions);
			}

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@NonNull
	public static LatLng[] buildLatLngListFromPoiCoordList(LMItineraryItem itinerary) {
		ArrayList<LMPoiCoord> coords = itinerary.getPointList();
		// One LatLng per stored point, in order; an itinerary with no points yields an empty array
		// and an empty polyline.
		LatLng[] coordinates = new LatLng[coords.size()];
		for (int index = 0; index < coords.size(); index++) {
			coordinates[index] = new LatLng(coords.get(index).latitude, coords.get(index).longitude);
		}
		return coordinates;
	}

	@NonNull
	public static PolylineOptions buildPolylineOptions(@NonNull LMItineraryItem itinerary, @NonNull LatLng[] coordinates) {
		PolylineOptions rectOptions = new PolylineOptions().add(coordinates);
		// The colour is stored without the leading '#', so "FF0000" becomes "#FF0000". A null
		// colour gives red, and an unparseable string makes parseColor throw
		// IllegalArgumentException.
		rectOptions.color(itinerary.color != null ? Color.parseColor("#" + itinerary.color) : Color.RED);
		rectOptions.geodesic(true);
		// A zero or negative thickness falls back to a width of 2 pixels.
		if (itinerary.thickness > 0) {
			rectOptions.width(itinerary.thickness);
		} else {
			rectOptions.width(2);
		}
		return rectOptions;
	}

	@Override
	@Nullable
	protected MarkerOptions buildMarkerOptions(Context context, LMPoiItem poiItem) {
		MarkerOptions markerOptions = null;
		BitmapDescriptor markerBitmap = retrieveBitmapDescriptorForIcon(context, poiItem);
		// A marker is built only when an icon was obtained and both coordinates exist; otherwise
		// null is returned and the POI gets no marker.
		if (markerBitmap != null && poiItem.getLatitude() != null && poiItem.getLongitude() != null) {
			LatLng position = new LatLng(poiItem.getLatitudeD(), poiItem.getLongitudeD());

			markerOptions = new MarkerOptions().
					position(position).
					title(poiItem.getTitle()).
					icon(markerBitmap);
		}

		return markerOptions;
	}

	private BitmapDescriptor retrieveBitmapDescriptorForIcon(Context context, LMPoiItem poiItem) {
		M2ALog.i(TAG, "retrieveBitmapDescriptorForIcon");
		BitmapDescriptor markerBitmap;
		// The favourite flag wins over any image, so favourite POIs never fetch their image.
		if (poiItem.isFavourite()) {
			// Favourite POIs use the favourite icon
			markerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_favorite);
		} else {
			// Not favourite, retrieve bitmap from URL
			markerBitmap = retrieveBitmapDescriptorFromUrl(context, poiItem);
		}
		return markerBitmap;
	}

	@Nullable
	private BitmapDescriptor retrieveBitmapDescriptorFromUrl(Context context, LMPoiItem poiItem) {
		BitmapDescriptor bitmapDescriptor = null;

		// An empty image gives a null descriptor. An IOException is logged and also yields null,
		// so buildMarkerOptions then returns null as well.
		if (!TextUtils.isEmpty(poiItem.getImage())) {
			try {
				Bitmap bmp = getMarkerBitmap(context, poiItem);
				bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
			} catch (IOException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
		return bitmapDescriptor;
	}


	@Nullable
	public LMPoiItem getPoiItemFromMarker(List<LMPoiItem> poiList, Marker marker) {
		LMPoiItem poiItemFromMarker = null;
		if (poiList != null && !poiList.isEmpty()) {
			for (LMPoiItem p : poiList) {
				LatLng markerPosition = marker.getPosition();
				double markerLatitude = markerPosition.latitude;
				double markerLongitude = markerPosition.longitude;
				double latitude = p.getLatitudeD();
				double longitude = p.getLongitudeD();
				String name = p.getTitle();
				String markerName = marker.getTitle();

				// Check if latitude, longitude and name match chosen poi marker
				boolean isPoiItemRelated = (markerLatitude == latitude
						&& markerLongitude == longitude
						&& TextUtils.equals(name, markerName));
				// In that case, return chosen poi
				if (isPoiItemRelated) {
					poiItemFromMarker = p;
				}
			}
		}
		return poiItemFromMarker;
	}
}
