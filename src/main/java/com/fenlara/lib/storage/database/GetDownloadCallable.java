/*
 * Downloads and caches one icon or media file and reports whether a network failure should be
 * retried. call returns the same instance, so a caller taking it from a CompletionService can read
 * isToReTry and submit it again. failedTriesCount lives in the instance and grows across those
 * resubmissions. Progress advances by one only on success.
 */
package com.fenlara.lib.storage.database;

import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.util.AssetHelperNew;
import com.fenlara.m2acore.helpers.M2ALog;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class GetDownloadCallable implements Callable<GetDownloadCallable> {

    private static final String TAG = GetDownloadCallable.class.getName();

    /**
     * Highest failedTriesCount that still allows a retry. Starting from 0, failures raise the
     * count to 1, 2 and 3, and only the first two retry, giving at most three attempts.
     */
    private static final int TOTAL_FAILED_RETRIES = 2;

    private String uri;
    String type;
    private boolean isToRetry;
    int failedTriesCount;
    private final UpdatableProgress updatableProgress;
    /**
     * TYPE_ICON_IMAGE sends the download to the icon cache; any other value, or null, sends it to
     * the media cache.
     */
    private final FixedXMLProperties.ITEM_TYPE fixedItemType;

    public GetDownloadCallable(String uri, String type, int failedTriesCount, @Nullable UpdatableProgress updatableProgress, FixedXMLProperties.ITEM_TYPE fixedItemType) {
        this.uri = uri;
        this.type = type;
        this.failedTriesCount = failedTriesCount;
        this.updatableProgress = updatableProgress;
        this.fixedItemType = fixedItemType;
    }

    @Override
    public GetDownloadCallable call() {
        try {
            final long startTime = System.currentTimeMillis();
            if (fixedItemType != null && fixedItemType.equals(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE)) {
                AssetHelperNew.retrieveAndCacheIcons(uri, type);
            } else {
                AssetHelperNew.retrieveAndCacheMedia(uri, type);
            }
            // Cleared on success so that a retried instance which now works is not resubmitted.
            this.isToRetry = false;

            final long estimatedTime = System.currentTimeMillis() - startTime;
            M2ALog.v(TAG, String.format("Image downloaded in %s ms", estimatedTime));
            if (updatableProgress != null) {
                updatableProgress.updateGraphicProgress(1);
            }
        } catch (Exception e) {
            // Only network failures count toward retries. Other exceptions are logged and leave
            // isToRetry false.
            if (isExceptionValid(e)) {
                isToRetry = true;
                M2ALog.d(TAG, String.format("--------> DOWNLOAD RETRY num: %s", failedTriesCount));
                failedTriesCount++;
            } else {
                M2ALog.e(TAG, String.format("Download of %s failed: %s", uri, Log.getStackTraceString(e)));
            }

        }

        return this;
    }

    /**
     * Both conditions are needed: isToRetry marks the last failure as a network error, and the
     * count cap stops endless resubmission.
     */
    public Boolean isToReTry() {
        return isToRetry && failedTriesCount <= TOTAL_FAILED_RETRIES;
    }

    /**
     * Compares simple class names, so only those three exact classes count; a subclass with
     * another name, or a network error wrapped in a different exception, is treated as final. The
     * result is also stored in isToRetry.
     */
    private boolean isExceptionValid(Exception e) {
        this.isToRetry = e.getClass().getSimpleName().equals(SocketTimeoutException.class.getSimpleName()) || e.getClass().getSimpleName().equals(SocketException.class.getSimpleName()) || e.getClass().getSimpleName().equals(UnknownHostException.class.getSimpleName());
        return isToRetry;
    }
}
