package com.fenlara.lib.util;

import com.fenlara.m2acore.helpers.M2ALog;

/**
 * M2a logger. It acts as a wrapper around {@link M2ALog}.
 */
public class Log {

    /**
     * Used by the overloads that take no tag. Inside this package, Log means this class, so
     * android.util.Log must be fully qualified elsewhere.
     */
    private static final String TAG = "Map2App";

    /**
     * Log a debug statement (M2a version)
     *
     * @param tag  the tag message
     * @param text the description of the event
     */
    public static void d(String tag, String text) {
        M2ALog.d(tag, text);
    }

    /**
     * Log an information statement (M2a version)
     * @param tag -
     * @param text -
     */
    public static void i(String tag, String text) {
        M2ALog.i(tag, text);
    }

    /**
     * Log a warning statement. The exception is not logged.
     *
     * @param tag       the tag of the context
     * @param text      the description of the warning event
     * @param exception the thrown exception
     */
    public static void w(String tag, String text, Exception exception) {
        // Only tag and text reach M2ALog.
        M2ALog.w(tag, text);
    }

    /**
     * Log a warning statement. The warning is caught and we want to proceed anyway.
     *
     * @param tag  the tag of the context
     * @param text the description of the warning event, i.e. a fallback activated because of a provider failure
     */
    public static void w(String tag, String text) {
        M2ALog.w(tag, text);
    }

    /**
     * Log a warning statement. The warning is caught and we want to proceed anyway.
     *
     * @param text the description of the warning event, i.e. a fallback activated because of a provider failure
     */
    public static void w(String text) {
        M2ALog.w(TAG, text);
    }

    /**
     * Log an error statement. The event is caught and we can recover with a workaround.
     *
     * @param tag  the tag of the context
     * @param text the description of the error event
     */
    public static void e(String tag, String text) {
        M2ALog.e(tag, text);
    }

    /**
     * Log an error statement. The event is caught and we can recover with a workaround.
     *
     * @param text the description of the error event
     */
    public static void e(String text) {
        M2ALog.e(TAG, text);
    }
}
