/* Stand-in for the Google Analytics SDK (com.google.android.gms.analytics, not served): the
 * interface that turns an uncaught exception into the description an exception hit carries. */
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
