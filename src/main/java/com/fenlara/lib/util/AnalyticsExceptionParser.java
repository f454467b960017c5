/*
 * Builds an analytics crash description from the thread name and the full stack trace, logs it at
 * debug level and returns it.
 */
package com.fenlara.lib.util;

import com.google.android.gms.analytics.ExceptionParser;

public class AnalyticsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String thread, Throwable throwable) {
        String desc = "Thread: " + thread + ", Exception: " + android.util.Log.getStackTraceString(throwable);
        Log.d(getClass().getSimpleName(), desc);
        return desc;
    }
}
