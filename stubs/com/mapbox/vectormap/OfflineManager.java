/* Stand-in for the offline vector map SDK's offline manager (not served; its tile service cannot
 * be reached here): starts region downloads, one after another on a background thread. */
package com.mapbox.vectormap;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class OfflineManager {

    private static OfflineManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "offline-region-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public OfflineDownload downloadRegion(OfflineRegionDefinition definition, OfflineDownload.Observer observer) {
        final OfflineDownload download = new OfflineDownload(definition, observer);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download.run();
            }
        });
        return download;
    }
}
