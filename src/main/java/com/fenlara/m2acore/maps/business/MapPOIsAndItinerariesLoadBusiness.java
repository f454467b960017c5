package com.fenlara.m2acore.maps.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMPoisLoadable;
import com.fenlara.m2acore.maps.models.LMPoiItem;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is the map SDK's marker options class. Subclasses build one for each POI.
 */
public abstract class MapPOIsAndItinerariesLoadBusiness<MARKER_OPTION> {

    private static final String TAG = MapPOIsAndItinerariesLoadBusiness.class.getCanonicalName();
    protected static final int ITINERARY_DEFAULT_COLOR = Color.RED;

    /**
     * Used as both the max width and the max height when scaling marker images.
     */
    public static final int MARKER_DIMENSION = 215;

    /**
     * Build marker options for every POI in the list. Failures are logged and skipped.
     *
     * @param context Context to use app features.
     * @return A {@link ArrayList<MARKER_OPTION>} with POIs.
     */
    @Nullable
    @WorkerThread
    protected ArrayList<MARKER_OPTION> buildMarkerOptionsList(Context context, List<LMPoiItem> mPoiItemArrayList) {

        // A null or empty input yields an empty list. This method never returns null.
        final ArrayList<MARKER_OPTION> mMarkerOptionsList = new ArrayList<>();

        if (mPoiItemArrayList != null && !mPoiItemArrayList.isEmpty()) {
            for (LMPoiItem item : mPoiItemArrayList) {

                /* Create POI Marker */

                try {
                    MARKER_OPTION markerOptions = buildMarkerOptions(context, item);
                    if (markerOptions != null) mMarkerOptionsList.add(markerOptions);
                } catch (Exception e) {
                    M2ALog.e(TAG, Log.getStackTraceString(e));
                }

            }
        }

        return mMarkerOptionsList;
    }

    /**
     * Build a {@link MARKER_OPTION} object for some {@link LMPoiItem}
     *
     * @param context A context reference to manage MARKER_OPTION creation.
     * @param item    POIs item from some activity.
     * @return A {@link MARKER_OPTION} object
     */
    @Nullable
    @WorkerThread
    protected abstract MARKER_OPTION buildMarkerOptions(Context context, LMPoiItem item);

    /* *******************
     * Transformations
     * ******************* */

    /**
     * Retrieve some {@link LMPoiItem} image using Picasso.
     * Await Method, must be run in background.
     *
     * @param item A valid {@link LMPoiItem} to retrieve image.
     * @return A {@link Bitmap} with transformations applied.
     */
    public static Bitmap getMarkerBitmap(Context context, LMPoiItem item) throws IOException {
        final String path = item.getImage();
        // Picasso's synchronous get() blocks until the image loads and refuses to run on the main
        // thread. It throws IOException when the load fails.
        return Picasso.get()
                .load(path)
                .transform(new MapMarkerImageTransformations(MARKER_DIMENSION, MARKER_DIMENSION))
                .get();
    }

    /**
     * Load the POIs in background and hand the built marker options to the callback.
     *
     * @param context Context to use app features.
     */
    public void loadPOIs(Context context, ArrayList<LMPoiItem> mPoiItemArrayList, LMPoisLoadable lmPoisLoadedCallback, @Nullable ProgressBar progressBar) {
        // Returns at once. The callback runs later, after the background build finishes.
        new LoadPOIsTask(progressBar, context, mPoiItemArrayList, lmPoisLoadedCallback).execute();
    }

    protected class LoadPOIsTask extends ProgressAsyncTask {

        private ArrayList<MARKER_OPTION> markerOptionsLMPoiItemList;
        private final ArrayList<LMPoiItem> poiItemArrayList;
        private final LMPoisLoadable lmPoisLoadedCallback;
        private final Context context;

        public LoadPOIsTask(@Nullable ProgressBar progressBar, @NonNull Context context, ArrayList<LMPoiItem> poiItemArrayList, @Nullable LMPoisLoadable<MARKER_OPTION> lmPoisLoadedCallback) {
            this.progressBar = progressBar;
            this.context = context;
            this.poiItemArrayList = poiItemArrayList;
            this.lmPoisLoadedCallback = lmPoisLoadedCallback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread, which is what lets the marker build block on image
            // loads.
            markerOptionsLMPoiItemList = buildMarkerOptionsList(context, poiItemArrayList);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The callback is optional. When none is given, the built list is simply dropped.
            if (lmPoisLoadedCallback != null)
                lmPoisLoadedCallback.poisLoadedCallback(markerOptionsLMPoiItemList);
        }
    }
}
