/*
 * Builds the points-of-interest JSON for a BaseItemList on a background thread and hands it to the
 * EvvivoActivity's fillWithPois on the main thread. The activity is held through a weak reference,
 * so a closed screen is not kept alive by the task.
 */
package com.fenlara.lib.evvivo;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.fenlara.lib.data.BaseItemList;
import com.fenlara.wikitudelib.EvvivoActivity;

import java.lang.ref.WeakReference;

public class BuildPoisJsonFromBaseItemsTask extends AsyncTask<Void, Void, Void> {

    String jsonList = null;
    private final BaseItemList baseItemList;
    private final WeakReference<EvvivoActivity> evvivoActivityRef;

    public BuildPoisJsonFromBaseItemsTask(@NonNull EvvivoActivity evvivoActivity, @NonNull BaseItemList baseItemList) {
        evvivoActivityRef = new WeakReference<>(evvivoActivity);

        this.baseItemList = baseItemList;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (evvivoActivityRef.get() != null) {
            jsonList = EvvivoBeansAdapter.buildJsonStringFromBaseItem(baseItemList);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The activity is checked again because it may be gone by the time the background work
        // ends. jsonList is still null if the activity was gone at start or if building failed.
        if (evvivoActivityRef.get() != null) {
            evvivoActivityRef.get().fillWithPois(jsonList);
        }
    }
}
