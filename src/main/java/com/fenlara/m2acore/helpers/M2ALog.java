package com.fenlara.m2acore.helpers;

import android.util.Log;

import androidx.annotation.Nullable;

import com.deploygate.sdk.DeployGate;

/**
 * Class for debug and log purposes. All the log calls are wrapped in the methods on this class,
 * which also forward them to DeployGate when it is available and initialized.
 *
 */
public class M2ALog {


    /**
     * A null tag is logged as an empty string. The message goes to DeployGate only when DeployGate
     * is both available and initialized.
     */
    public static void e(@Nullable String tag, String message) {
        if (tag == null)
            tag = "";
        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logError(message);
        }

        Log.e(tag,message);
    }

    public static void w(@Nullable String tag, String message) {
        if (tag == null)
            tag = "";
        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logWarn(message);

        }

        Log.w(tag,message);
    }



    /**
     * Verbose messages are never forwarded to DeployGate.
     */
    public static void v(@Nullable String tag, String message) {
        if (tag == null)
            tag = "";
        Log.v(tag,message);
    }

    public static void i(@Nullable String tag, String message) {
        if (tag == null)
            tag = "";
        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logInfo(message);

        }
        Log.i(tag,message);
    }

    /**
     * Forwarded to DeployGate under the same conditions as the other levels.
     */
    public static void d(@Nullable String tag, String message) {
        if (DeployGate.isDeployGateAvaliable() && DeployGate.isInitialized()) {
            DeployGate.logDebug(message);

        }
        if (tag == null)
            tag = "";
        Log.d(tag,message);
    }
}
