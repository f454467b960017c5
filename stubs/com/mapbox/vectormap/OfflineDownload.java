/* Stand-in for the offline vector map SDK (not served): one region download under way. The tile
 * service cannot be reached here, so each tile of the region is taken as fetched after
 * TILE_FETCH_MILLIS, the time one fetch stands for; the tiles are walked zoom by zoom, column by
 * column, on a background thread, so a download takes time and can be stopped midway. Progress
 * (whenever the whole percentage changes), completion and errors reach the observer on the main
 * thread. After cancel() the observer hears nothing more, even of work already queued. */
package com.mapbox.vectormap;

import android.os.Handler;
import android.os.Looper;

public final class OfflineDownload {

    public interface Observer {
        void onProgress(long completedTiles, long requiredTiles);

        void onComplete(long tiles);

        void onError(String message);
    }

    static final long TILE_FETCH_MILLIS = 5;

    private final OfflineRegionDefinition definition;
    private final Observer observer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile long completedTiles;

    OfflineDownload(OfflineRegionDefinition definition, Observer observer) {
        this.definition = definition;
        this.observer = observer;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True once completion or an error has been reported. */
    public boolean isFinished() {
        return finished;
    }

    public long getCompletedTiles() {
        return completedTiles;
    }

    void run() {
        String problem = definition.problem();
        if (problem != null) {
            report(problem, -1, -1);
            return;
        }
        long required = definition.tileCount();
        long done = 0;
        int lastPercentage = -1;
        for (int zoom = definition.minZoom; zoom <= definition.maxZoom; zoom++) {
            for (int x = definition.firstTileX(zoom); x <= definition.lastTileX(zoom); x++) {
                for (int y = definition.firstTileY(zoom); y <= definition.lastTileY(zoom); y++) {
                    if (cancelled || !fetchTile()) {
                        return;
                    }
                    completedTiles = ++done;
                    int percentage = (int) (done * 100 / required);
                    if (percentage != lastPercentage) {
                        lastPercentage = percentage;
                        report(null, done, required);
                    }
                }
            }
        }
        report(null, required, -1);
    }

    /** False when the thread is interrupted, which stops the download as cancel() does. */
    private boolean fetchTile() {
        try {
            Thread.sleep(TILE_FETCH_MILLIS);
            return true;
        } catch (InterruptedException e) {
            cancelled = true;
            return false;
        }
    }

    /** An error when message is set, completion when required is -1, progress otherwise. */
    private void report(final String message, final long completed, final long required) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || finished) {
                    return;
                }
                if (message != null) {
                    finished = true;
                    observer.onError(message);
                } else if (required < 0) {
                    finished = true;
                    observer.onComplete(completed);
                } else {
                    observer.onProgress(completed, required);
                }
            }
        });
    }
}
