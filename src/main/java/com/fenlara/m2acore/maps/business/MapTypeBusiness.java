package com.fenlara.m2acore.maps.business;

import android.os.AsyncTask;

import com.fenlara.m2acore.maps.LMMapCustomizable;
import com.fenlara.m2acore.maps.models.LMMapStyle;
import com.google.gson.JsonSyntaxException;

public class MapTypeBusiness {

    /**
     * The style is parsed off the main thread. The callback runs on the main thread, and only when
     * parsing produced a style; a malformed document gives none.
     */
    public static void retrieveTypeFromJsonAsync(String jsonDoc, LMMapCustomizable lmMapCustomizable) {
        new AsyncTask<Void, Void, Void>() {
            LMMapStyle mapStyle;

            @Override
            protected Void doInBackground(Void[] objects) {
                try {
                    mapStyle = LMMapStyle.Builder.build(jsonDoc);
                } catch (JsonSyntaxException e) {
                    mapStyle = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty or malformed document leaves no style, so no callback is made then.
                if (mapStyle != null) {
                    lmMapCustomizable.retrieveMapTypeCallback(mapStyle);
                }
            }
        }.execute();
    }
}
