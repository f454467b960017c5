package com.fenlara.lib.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool for image loading and small background tasks (Picasso, icon and update checks).
 */
public class M2AThreadPoolExecutorHelper {

    private static final int NTHREDS = 5;
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * At most NTHREDS tasks run at once, the rest wait in the queue. Idle threads end after
     * KEEP_ALIVE_SECONDS and are made again on demand.
     */
    public static final ExecutorService M2A_IMAGES_THREAD_POOL_EXECUTOR = buildExecutor();

    private M2AThreadPoolExecutorHelper() {
    }

    private static ExecutorService buildExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(NTHREDS, NTHREDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "m2a-images-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
