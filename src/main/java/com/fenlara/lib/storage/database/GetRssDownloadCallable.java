/*
 * Wraps an RSS refresh for one category so it can run on a thread pool. RSSAdapter decides from
 * the category and database whether a refresh is needed, and progress then advances by one. It
 * returns null; an exception from the refresh reaches the Future and skips the progress update.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.RSSAdapter;

import java.util.concurrent.Callable;

public class GetRssDownloadCallable implements Callable<Object> {

    Category category;
    SQLiteDatabase db;
    private final UpdatableProgress updatableProgress;

    public GetRssDownloadCallable( Category c, SQLiteDatabase db, @Nullable UpdatableProgress updatableProgress) {
        this.category = c;
        this.db = db;
        this.updatableProgress = updatableProgress;
    }

    @Override
    public Object call() throws Exception {
        RSSAdapter.refreshIfNeeded(category, db);
        // Reached whenever refreshIfNeeded returns normally, so each submitted category advances
        // progress once, refreshed or not.
        if (updatableProgress != null) {
            updatableProgress.updateGraphicProgress(1);
        }
        return null;
    }

}
