package it.lastminute.offlinemaps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.fenlara.m2acore.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.business.MapPOIsAndItinerariesLoadBusiness;
import com.fenlara.m2acore.maps.models.LMItineraryItem;
import com.fenlara.m2acore.maps.models.LMPoiCoord;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.mapbox.vectormap.GeoPoint;
import com.mapbox.vectormap.MapLine;
import com.mapbox.vectormap.MapMarker;
import com.mapbox.vectormap.VectorMapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns itineraries into lines and POIs into markers on the offline map, and finds the POI behind
 * a tapped marker, with the same rules as the online map's OnMapPoiAndItinerariesLoadBusiness.
 */
public class OfflineMapPoiAndItinerariesLoadBusiness extends MapPOIsAndItinerariesLoadBusiness<MapMarker> {

    private static final String TAG = OfflineMapPoiAndItinerariesLoadBusiness.class.getName();

    @UiThread
    public void loadItineraries(ArrayList<LMItineraryItem> itineraryList, VectorMapView map, @Nullable ProgressBar progressBar) {
        if (map != null && itineraryList != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            for (LMItineraryItem itinerary : itineraryList) {
                map.addLine(buildLine(itinerary));
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored colours omit the leading '#'; a null colour gives red, a thickness of zero or less a
     * width of 2 pixels.
     */
    private MapLine buildLine(LMItineraryItem itinerary) {
        List<GeoPoint> points = new ArrayList<>();
        for (LMPoiCoord coord : itinerary.getPointList()) {
            points.add(new GeoPoint(coord.latitude, coord.longitude));
        }
        int color = itinerary.color != null ? Color.parseColor("#" + itinerary.color) : ITINERARY_DEFAULT_COLOR;
        return new MapLine(points, color, itinerary.thickness > 0 ? itinerary.thickness : 2);
    }

    /**
     * Null, so no marker, when no icon could be had or a coordinate is missing.
     */
    @Override
    @Nullable
    protected MapMarker buildMarkerOptions(Context context, LMPoiItem poiItem) {
        MapMarker marker = null;
        Bitmap icon = retrieveIcon(context, poiItem);
        if (icon != null && poiItem.getLatitude() != null && poiItem.getLongitude() != null) {
            marker = new MapMarker(new GeoPoint(poiItem.getLatitudeD(), poiItem.getLongitudeD()), poiItem.getTitle(), icon);
        }
        return marker;
    }

    @Nullable
    private Bitmap retrieveIcon(Context context, LMPoiItem poiItem) {
        Bitmap icon = null;
        // Favourite POIs use the bundled favourite icon; the others their own image.
        if (poiItem.isFavourite()) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_favorite);
        } else if (!TextUtils.isEmpty(poiItem.getImage())) {
            try {
                icon = getMarkerBitmap(context, poiItem);
            } catch (IOException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return icon;
    }

    /**
     * The POI at the marker's position with the marker's title; null when none.
     */
    @Nullable
    public LMPoiItem getPoiItemFromMarker(List<LMPoiItem> poiList, MapMarker marker) {
        LMPoiItem poiItemFromMarker = null;
        if (poiList != null && !poiList.isEmpty()) {
            for (LMPoiItem p : poiList) {
                if (marker.getPosition().latitude == p.getLatitudeD()
                        && marker.getPosition().longitude == p.getLongitudeD()
                        && TextUtils.equals(p.getTitle(), marker.getTitle())) {
                    poiItemFromMarker = p;
                }
            }
        }
        return poiItemFromMarker;
    }
}
