/* Stand-in for the DeployGate SDK (com.deploygate.sdk, remote diagnostic log, not served): once
 * installed with the application it is initialised, and it is available when the DeployGate
 * client app is on the device. Log lines are kept in memory (the last 500, echoed to the log) instead of
 * being sent to the DeployGate client. */
package com.deploygate.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeployGate {

    private static final String TAG = "DeployGate";
    static final String CLIENT_PACKAGE = "com.deploygate";

    private static final int MAX_LINES = 500;

    private static Application application;
    private static boolean clientInstalled = false;
    private static final List<String> remoteLog = new ArrayList<>();

    private DeployGate() {
    }

    /**
     * Initialises the SDK for this application.
     */
    public static synchronized void install(Application app) {
        application = app;
        try {
            app.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            clientInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            clientInstalled = false;
        }
        Log.i(TAG, String.format("installed, DeployGate client present: %s", clientInstalled));
    }

    public static synchronized boolean isInitialized() {
        return application != null;
    }

    /**
     * True when the DeployGate client app was found at install; false before install.
     */
    public static synchronized boolean isDeployGateAvaliable() {
        return clientInstalled;
    }

    public static void logError(String message) {
        record("E", message);
    }

    public static void logWarn(String message) {
        record("W", message);
    }

    public static void logInfo(String message) {
        record("I", message);
    }

    public static void logDebug(String message) {
        record("D", message);
    }

    private static synchronized void record(String level, String message) {
        if (remoteLog.size() == MAX_LINES) {
            remoteLog.remove(0);
        }
        remoteLog.add(level + "/" + message);
        Log.v(TAG, "remote log line recorded, not sent: " + level + "/" + message);
    }

    public static synchronized List<String> getRemoteLog() {
        return Collections.unmodifiableList(new ArrayList<>(remoteLog));
    }
}
