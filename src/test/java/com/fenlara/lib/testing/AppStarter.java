package com.fenlara.lib.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.SplashScreen;
import com.fenlara.contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of a start: launches the splash, answers its permission prompt as a user
 * granting everything, waits for the splash to hand over, then builds the main screen it started.
 */
public final class AppStarter {
    private static final long TIMEOUT_MS = 60000;

    private AppStarter() {
    }

    /** The content server for the whole test run; a second call (another test sandbox) finds it bound already. */
    public static void ensureContentServer() {
        try {
            ContentServer.start(ContentServer.DEFAULT_PORT);
        } catch (IOException alreadyRunning) {
            // the port is taken by the server an earlier test class started in this JVM
        }
    }

    public static ActivityController<SplashScreen> launchSplash() {
        ensureContentServer();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            Application app = splash.get().getApplication();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // the system's permission prompt was started as an activity: the user answered it
            shadowOf(splash.get()).getNextStartedActivity();
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return splash;
    }

    /** Runs the main looper (and the background work it waits for) until the activity starts another one. */
    public static Intent waitForNextActivity(Activity activity) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    /** The whole start: splash, import, then the main screen with its first tab. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<SplashScreen> splash = launchSplash();
        Intent next = waitForNextActivity(splash.get());
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("splash started " + next.getComponent());
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
