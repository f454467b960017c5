/*
 * Runs the startup screen. If the launch carries a notification message, it only shows that
 * message. Otherwise it loads add-ons from a JSON file and asks for the initial permissions. Once
 * those are granted it checks a build-time expiry, requests a location fix and runs a background
 * configuration process. That process's completion callback sets the content language, registers
 * for push and opens the main activity. The static appInitializing flag is shared by all
 * instances: it is set in launchApp and cleared in closeSplash, and a second instance created
 * while it is set skips the start sequence.
 */
package com.fenlara.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.addons.adapters.M2AddonsAdapter;
import com.fenlara.lib.addons.trackers.M2AddonsBusiness;
import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.lib.notifications.M2ANotificationBusiness;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.ConfigurationProcess;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.addons.adapters.AddonsJsonAdapter;
import com.fenlara.m2acore.helpers.LocationHelper;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;

import java.util.Date;

public class SplashScreen extends AppCompatActivity implements PermissionHelper.ActionAfterCheckingPermissionCallback,
        ConfigurationProcess.ConfigurationProcessCompleteCallback{
    /**
     * Minimum time in milliseconds the splash stays up, counted from startTime; closeSplash sleeps
     * off any shortfall.
     */
    private static final long SPLASH_MIN_DELAY = 3000;

    /**
     * Static so it is seen by every instance: onCreate skips setup when it is true, and launchApp
     * only calls initApp when it is false.
     */
    public static Boolean appInitializing = false;
    private static final String TAG = SplashScreen.class.getName();
    /**
     * Attached to the expired-app dialog; pressing OK finishes this activity, so the main screen
     * is never reached.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "Exiting...");
            finish();
        }
    };
    public ProgressBar progress;
    /**
     * Set when the instance is constructed, so the minimum delay counts from activity creation,
     * not from the end of configuration.
     */
    private long startTime = System.currentTimeMillis();
    private ConfigurationProgressUpdateDelegate configurationProgressUpdateDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch whose extras hold a non-blank message only shows the notification alert; no
        // layout is set and the start sequence is skipped.
        if (isThereNotificationMessage(getIntent().getExtras())) return;

        setContentView(R.layout.splash);
        progress = (ProgressBar) findViewById(R.id.progress);

        // GRAPHIC UPDATER PROGRESS
        Button acceptOnlineButton = (Button) findViewById(R.id.bt_splash_progress_acconline);
        TextView messageTextView = (TextView) findViewById(R.id.tv_splash_progress_description);
        configurationProgressUpdateDelegate = new ConfigurationProgressUpdateDelegate(messageTextView, progress, acceptOnlineButton);

        // Another instance is already running the start sequence, so this one only shows the
        // layout.
        if (appInitializing) {
            return;
        }
        setupAddons();
        manageAppStart();
    }

    private void setupAddons() {
        M2AddonsBusiness m2Addons = new M2AddonsBusiness();
        // Hands the application, the addons.json file name and both adapters to the add-on
        // business object; M2AddonsAdapter is what turns each parsed entry into an add-on.
        m2Addons.setupAddonsFromJsonFile(M2aApp.getInstance(), "addons.json", new AddonsJsonAdapter(), new M2AddonsAdapter());
    }

    /**
     * Returns true only when the extras hold the message key with a value that is neither null nor
     * blank after trimming; in that case the alert is shown here as a side effect.
     */
    private boolean isThereNotificationMessage(Bundle extras) {
        if (extras != null && extras.containsKey("com.fenlara.extra.message")) {
            String message = extras.getString("com.fenlara.extra.message");
            if (message != null && !message.trim().isEmpty()) {
                M2ANotificationBusiness.showNotificationAlert(this, extras);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
    }

    /**
     * Blocks the calling thread for the given time; an interruption just ends the wait early.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } // wait
        catch (InterruptedException e) {
        }
    }

    private void manageAppStart() {
        // Passes this activity as the callback, so the start sequence continues in
        // doActionPostPermissionCallback.
        PermissionHelper.checkAndStartOperations(this, PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE, PermissionHelper.MANIFEST_INITIAL_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the general request code is handled; if PermissionHelper.verifyPermissions rejects
        // the grant results, nothing further runs and the splash stays on screen.
        if (requestCode == PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE) {
            if (PermissionHelper.verifyPermissions(grantResults)) {
                doActionPostPermissionCallback(requestCode);
            }
        }
    }

    /**
     * Runs initApp at most once while the shared flag is set.
     */
    private void launchApp() {
        synchronized (appInitializing) {
            if (!appInitializing) {
                appInitializing = true;
                initApp();
            }
        }
    }

    private void initApp() {
        int expirationDays = getResources().getInteger(R.integer.app_expire);
        // A negative expiry setting turns the check off; zero makes the app expire at its build
        // time.
        if (expirationDays >= 0) {
            Resources resources = getResources();

            long timestamp = resources.getInteger(R.integer.tsamp_build);
            // The build timestamp is in seconds and the expiry is in days, both converted to
            // milliseconds. For example, a timestamp of 1,000,000 and 30 days give 1,000,000,000 +
            // 2,592,000,000 = 3,592,000,000 ms. The 3600L literal keeps the day product in long
            // arithmetic.
            Date expirationDate = new Date(timestamp * 1000 + expirationDays * 3600L * 24 * 1000);
            Log.d(TAG, "Expire date: " + expirationDate.toString() + ", tStamp: " + timestamp);
            if (expirationDate.before(new Date())) {
                Log.e("App expired");
                M2AAlertDialogHelper.getBuilder(this, R.style.M2ADialogTheme).setMessage(resources.getString(R.string.expired))
                        .setTitle(resources.getString(R.string.expired_title))
                        .setPositiveButton("Ok", dialogClickListener).show();
                // An expired app stops here without starting the configuration process.
                return;
            }
        }
        LocationHelper.requestLocationOnce(this);
        Log.d(TAG, "Starting BG tasks...");
        // This activity is passed both as the context and as the completion callback, which leads
        // on to configurationIsCompletedCallback.
        ConfigurationProcess configurationProcess = new ConfigurationProcess(this, configurationProgressUpdateDelegate, this);
        configurationProcess.execute();
    }

    private void closeSplash() {
        long elapsed = System.currentTimeMillis() - startTime;
        // Example: if configuration finished 1,200 ms after creation, the progress display gets 98
        // and the thread sleeps the remaining 1,800 ms.
        if (elapsed < SPLASH_MIN_DELAY) {
            configurationProgressUpdateDelegate.updateGraphicProgress(100, 98);
            sleep(SPLASH_MIN_DELAY - elapsed);
        }

        configurationProgressUpdateDelegate.updateGraphicProgress(100, 100);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack; the flag is cleared afterwards so a later
        // launch can initialize again.
        finish();
        synchronized (appInitializing) {
            appInitializing = false;
        }
    }

    @Override
    public void doActionPostPermissionCallback(Object... args) {
        launchApp();
    }

    @Override
    public void configurationIsCompletedCallback() {

        // Reads the content language stored by the configuration and applies it to the application
        // before the main activity starts.
        DataAdapter dataAdapter = DataAdapter.getInstance(this, true);
        ((M2aApp) getApplication()).setLanguage(dataAdapter.getContentLanguage());
        configurationProgressUpdateDelegate.updateGraphicProgress(100, 90);
        GcmUtilities.register(getApplicationContext());
        closeSplash();
    }
}
