/*
 * Application subclass that stores itself in a static field on creation and starts the Facebook
 * helper, DeployGate and the image loader. It also holds a current language and an app-running
 * flag through plain getters and setters.
 */
package com.fenlara.lib;

import androidx.multidex.MultiDexApplication;

import com.deploygate.sdk.DeployGate;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.m2acore.helpers.M2AFacebookHelper;

public class M2aApp extends MultiDexApplication {

    private static M2aApp instance;

    private String language = "";
    private boolean appRunning = false;

    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below run; getInstance returns null until this point.
        instance = this;
		M2AFacebookHelper.inizializeFacebook(this);
        DeployGate.install(this);
        GraphicUtils.initImageLoader(this);
    }


    public static M2aApp getInstance() {
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isAppRunning() {
        return appRunning;
    }

    public void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }
}
