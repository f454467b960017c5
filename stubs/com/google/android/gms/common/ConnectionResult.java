/* Stand-in for the Google Play services SDK (Play services cannot run here): the result code of
 * the availability check. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
