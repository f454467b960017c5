/*
 * Wraps one KML itinerary download so it can run on a thread pool. call hands the URI, parent
 * category key and open database to ItineraryParser, which parses and stores the itineraries. It
 * then logs the time taken and reports progress under the KML item type name. It returns null; an
 * exception from the parser propagates to the Future and skips the progress update.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.parsers.ItineraryParser;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.concurrent.Callable;

public class GetItineraryDownloadCallable implements Callable<Object> {

    private static final String TAG = GetItineraryDownloadCallable.class.getName();

    String uri;
    String catKey;
    /**
     * Supplied by the caller; the parser writes to it from the worker thread.
     */
    SQLiteDatabase db;
    private final UpdatableProgress updatableProgress;

    public GetItineraryDownloadCallable(String uri, String parentKey, SQLiteDatabase db, @Nullable UpdatableProgress updatableProgress) {
        this.uri = uri;
        this.catKey = parentKey;
        this.db = db;
        this.updatableProgress = updatableProgress;
    }

    @Override
    public Object call() throws Exception {
        long startTime = System.currentTimeMillis();
        ItineraryParser.parseAndStoreItinerariesFromKML(uri, catKey, db);
        long estimatedTime = System.currentTimeMillis() - startTime;
        M2ALog.d(TAG, String.format("Itinerary parsed in %s ms", estimatedTime));
        if (updatableProgress != null) {
            updatableProgress.updateGraphicProgress(FixedXMLProperties.ITEM_TYPE.TYPE_KML.name());
        }
        return null;
    }
}
