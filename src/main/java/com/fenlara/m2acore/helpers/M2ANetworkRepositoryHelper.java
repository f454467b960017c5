/*
 * Holds only a log tag built from the canonical class name.
 */
package com.fenlara.m2acore.helpers;

public class M2ANetworkRepositoryHelper {
    private static final String TAG = M2ANetworkRepositoryHelper.class.getCanonicalName();
}
