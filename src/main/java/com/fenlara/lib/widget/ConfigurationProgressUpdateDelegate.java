package com.fenlara.lib.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.personalization.FixedXMLProperties;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the configuration progress on the splash: a progress bar, a message and the skip button.
 * The configuration steps call it from worker threads, so every view change is posted to the UI
 * thread.
 */
public class ConfigurationProgressUpdateDelegate implements UpdatableProgress {

    private final TextView messageTextView;
    private final ProgressBar progressBar;
    private final Button skipButton;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Steps done so far: parser events first, then downloads, feeds and itineraries.
     */
    private final AtomicInteger progress = new AtomicInteger(0);

    public ConfigurationProgressUpdateDelegate(TextView messageTextView, ProgressBar progressBar, Button skipButton) {
        this.messageTextView = messageTextView;
        this.progressBar = progressBar;
        this.skipButton = skipButton;
    }

    /**
     * Called once parsing is done: the total is the parsing steps already counted plus one step
     * for each download, RSS feed and itinerary still to come.
     */
    public void setMaxProgressFromFixedMap(M2aMultiMap<Integer, Object> parsedObjectMap) {
        int toDo = parsedObjectMap.totalSize();
        LinkedHashSet<Object> dbObjects = parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT.ordinal());
        if (dbObjects != null) {
            toDo -= dbObjects.size();
        }
        final int max = progress.get() + toDo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(max);
            }
        });
    }

    public void setProgressTextViewFromThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageTextView.setText(text);
            }
        });
    }

    public void enableSkipButtonFromThread(final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                skipButton.setOnClickListener(listener);
                skipButton.setEnabled(true);
                skipButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void incrementProgress() {
        updateGraphicProgress(1);
    }

    @Override
    public void updateGraphicProgress(int increment) {
        final int value = progress.addAndGet(increment);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(value);
            }
        });
    }

    @Override
    public void updateGraphicProgress(String itemType) {
        updateGraphicProgress(1);
    }

    /**
     * Sets the bar to an absolute value, e.g. (100, 90) for 90%.
     */
    public void updateGraphicProgress(final int max, final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(max);
                progressBar.setProgress(value);
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
