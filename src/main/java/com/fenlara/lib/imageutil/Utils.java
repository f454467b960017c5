/*
 * Reports whether the device runs at least Gingerbread or Honeycomb by comparing
 * Build.VERSION.SDK_INT with those version codes.
 */
package com.fenlara.lib.imageutil;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    private Utils() {
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
