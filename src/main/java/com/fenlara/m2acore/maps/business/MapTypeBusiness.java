package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;

import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.models.LMMapStyle;

public class MapTypeBusiness {

    /**
     * The style is parsed off the main thread. The callback runs on the main thread, and only when
     * parsing produced a style.
     */
    public static void retrieveTypeFromJsonAsync(String jsonDoc, LMMapCustomizable lmMapCustomizable) {
        new AsyncTask<Void, Void, Void>() {
            LMMapStyle mapStyle;

            @Override
            protected Void doInBackground(Void[] objects) {
                mapStyle = LMMapStyle.Builder.build(jsonDoc);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty document parses to null, so no callback is made in that case.
                if (mapStyle != null) {
                    lmMapCustomizable.retrieveMapTypeCallback(mapStyle);
                }
            }
        }.execute();
    }
}
