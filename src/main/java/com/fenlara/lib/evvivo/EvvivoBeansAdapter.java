/*
 * Converts a BaseItemList into a JSON string of geo points. This can run on the calling thread
 * through buildJsonStringFromBaseItem, or in an AsyncTask that reports the string on the main
 * thread to an EvvivoDateConverterCallback. Building first resolves and caches each item's icon
 * map, then maps every item to a WGeoPoint and serialises the list. Failures are logged, not
 * thrown, so a failed serialisation reaches callers as null.
 */
package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2AJsonHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.List;

public class EvvivoBeansAdapter {

    private static final String TAG = EvvivoBeansAdapter.class.getSimpleName();

    /**
     * The task starts at once. The callback gets the JSON later, in onPostExecute on the main
     * thread.
     */
    public static void executeConversionFromBaseItemToJson(@NonNull Activity activity, @NonNull BaseItemList baseItemList, EvvivoDateConverterCallback evvivoDateConverterCallback) {
        new ConvertFromBaseItemsToJsonTask(activity, baseItemList, evvivoDateConverterCallback).execute();
    }

    /**
     * Each item's iconMap is replaced in place before conversion, so the caller's list keeps the
     * cached icon maps afterwards.
     */
    public static String buildJsonStringFromBaseItem(BaseItemList baseItemList) {
        String jsonList = null;
        for (int i = 0; i < baseItemList.size(); i++) {
            BaseItem item = baseItemList.get(i);
            try {
                item.iconMap = AssetHelperNew.retrieveAndCacheIcons(item.iconMap, Media.TYPE_IMAGE);
            } catch (Exception e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }

        try {
            List<WGeoPoint> pois = WGeoPoint.Builder.buildFromListToList(baseItemList);
            jsonList = M2AJsonHelper.buildJsonStringFromItems(pois);
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        return jsonList;
    }

    /**
     * Receives the built JSON. It gets null when building failed or when the activity was gone as
     * the work started.
     */
    public interface EvvivoDateConverterCallback {
        void convertFromBaseItemToJsonCallback(String json);
    }


    public static class ConvertFromBaseItemsToJsonTask extends AsyncTask<Void, Void, Void> {

        private final String TAG = ConvertFromBaseItemsToJsonTask.class.getSimpleName();
        private final BaseItemList baseItemList;
        private final EvvivoDateConverterCallback evvivoDateConverterCallback;
        private ProgressDialog progressDialog;
        private final WeakReference<Activity> activitiWeakRef;

        String jsonList = null;

        public ConvertFromBaseItemsToJsonTask(@NonNull Activity evvivoActivity, @NonNull BaseItemList baseItemList, EvvivoDateConverterCallback evvivoDateConverterCallback) {
            this.baseItemList = baseItemList;

            activitiWeakRef = new WeakReference<>(evvivoActivity);
            this.evvivoDateConverterCallback = evvivoDateConverterCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the activity has been released, no JSON is built and the callback later receives
            // null.
            if (activitiWeakRef.get() != null) {
                jsonList = EvvivoBeansAdapter.buildJsonStringFromBaseItem(baseItemList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The callback is invoked whether or not the activity still exists.
            evvivoDateConverterCallback.convertFromBaseItemToJsonCallback(jsonList);
        }
    }
}
