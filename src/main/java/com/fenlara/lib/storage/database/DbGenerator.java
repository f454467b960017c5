/*
 * Coordinates background downloads for a database build and writes parsed objects into SQLite. It
 * holds a fixed pool of five worker threads and drains a CompletionService of GetDownloadCallable
 * results. Callables that ask for a retry are resubmitted. BaseItem or Media objects are stored
 * through their own insert methods. The pool also serves as the termination flag: terminate shuts
 * it down and isTerminating reports that shutdown, so passing this object to the download loop
 * lets terminate stop it between results.
 */
package com.fenlara.lib.storage.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DbGenerator implements TerminableProcess {

    private static final String TAG = DbGenerator.class.getName();

    /**
     * Size of the fixed worker pool created below; at most this many tasks run on it at once.
     */
    private static final int NTHREDS = 5;


    private AlertDialog appModeAlertDialog;
    Queue<Future> futureQueue = new LinkedList<Future>();
    Set<Object> downloaded = new HashSet<Object>();

    private ThreadPoolExecutor m2a_downloader_thread_pool_executor =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);

    /**
     * Writes one parsed object through its own insert method, choosing by runtime type; an object
     * that is neither BaseItem nor Media is skipped without error.
     */
    private static void commit(Object item, SQLiteDatabase db) {
        if (item instanceof BaseItem) {
            BaseItem userItem = (BaseItem) item;
            userItem.insert(db);
        } else if (item instanceof Media) {
            Media asset = (Media) item;
            asset.insert(db);
        }
    }

    /**
     * Drains completed downloads until the pending list is empty or the given process reports
     * termination. take blocks for the next finished task and its future is dropped from the list;
     * a callable asking for a retry is resubmitted and its new future added, so the list tracks
     * exactly the outstanding work. Example: one URL that fails twice on the network and then
     * succeeds passes through this loop three times. An interrupt during take leaves the method,
     * while a failure inside one task is only logged.
     */
    private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futures, final CompletionService<GetDownloadCallable> pool, TerminableProcess terminableProcess) throws InterruptedException {
        while (!futures.isEmpty() && !terminableProcess.isTerminating()) {
            Future<GetDownloadCallable> f = pool.take();
            futures.remove(f);
            try {
                // get() rethrows any failure of the call as an ExecutionException
                GetDownloadCallable callable = f.get();
                if (callable.isToReTry()) {
                    futures.add(pool.submit(callable));
                }
            } catch (InterruptedException | ExecutionException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * shutdown blocks new submissions, purge removes cancelled tasks from the queue, and
     * shutdownNow interrupts running workers and drops queued ones; after this, isTerminating
     * returns true.
     */
    @Override
    public void terminate() {
        M2ALog.d(TAG, "terminate");
        m2a_downloader_thread_pool_executor.shutdown();
        m2a_downloader_thread_pool_executor.purge();
        m2a_downloader_thread_pool_executor.shutdownNow();
    }

    /**
     * True as soon as terminate has run, even while interrupted tasks are still finishing, since
     * isShutdown does not wait for the workers.
     */
    @Override
    public boolean isTerminating() {
        return m2a_downloader_thread_pool_executor.isShutdown();
    }

    public static class UnsupportedLanguageException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnsupportedLanguageException(String message) {
            super(message);
        }

    }

}
