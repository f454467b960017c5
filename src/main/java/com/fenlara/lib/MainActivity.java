package com.fenlara.lib;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.app.SearchActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.dialogs.presenters.UpdateDialogPresenter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.UpdateCheckTask;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.wikitudelib.EvvivoActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This is the top level class for FenlaRa applications, any customizations at the top of navigation
 * will be done here such as drawer menus, fragment-based layouts, etc.
 */
@SuppressWarnings("ALL")
public class MainActivity<T extends AppCompatActivity & PermissionHelper.ActionAfterCheckingPermissionCallback> extends MainActivityGroup implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.ActionAfterCheckingPermissionCallback {

    /**
     * Log tag shared by every message from this activity.
     */
    private static final String TAG = "Main";
    private TabBar tabs;
    /**
     * Holds the last non-null list key, so a list item without a key is tracked under the key of
     * the list shown before it.
     */
    private String gaKey = "";
    protected M2aApp m2aApp;

    private M2ATrackersBusiness m2ATrackersBusiness;
    private AlertDialog updateAlertDialog;

    private EvvivoActivity.Builder evvivoBuilder;

    /**
     * Static, so the value is shared by every instance. Every tab click sets it to true, and
     * nothing in this class sets it back to false.
     */
    public static boolean isAudioStopped = false;

    /**
     * Held weakly so a pending permission request does not keep the calling activity alive. If the
     * caller has been collected, its results are dropped.
     */
    private WeakReference<T> permissionCheckCallerRef;
    AppEventsLogger logger;
    /**
     * onCreate()
     * -----------
     * Main initialization: sets up the HTTP cache, layout, tabs and trackers,
     * then starts the first tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting up the caching engine
        M2ALog.d(TAG, "Starting main app");
        // The cast only succeeds if the manifest declares M2aApp as the application class.
        // Otherwise onCreate throws ClassCastException.
        m2aApp = (M2aApp) getApplicationContext();
        // Installed before any child activity starts, so the first tab's requests can already go
        // through the cache.
        setHttpCache();

        // Setup layout
        setContentView(R.layout.home);

        // Load config file
        initTabBar();
        // Trackers must exist before the first child starts, because showGenericItem calls both
        // logger and m2ATrackersBusiness.
        initTrackers();
        customizeWindowGraphics();

        // set default tab
        TabButton tab = tabs.getButtonAt(0);
        // Needs initTabBar to have run and the config to define at least one tab.
        startChildActivity(tab.id, tab.getIntent(), tab.clearStack);

    }
    /**
     * onPostCreate()
     * ---------------
     * Gets called after on Activity is created.
     * Here it's used to adjust the Tab bar height.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        M2ALog.d(TAG, "onPostCreate()");
        // Delayed 600 ms so the first tab button has been laid out and reports a real height. The
        // bar becomes that height plus 10 px, for example 120 becomes 130.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keep tab in height
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabs.getButtonAt(0).getHeight()+10);
                tabs.setLayoutParams(params);
            }
        }, 600);

    }

    /**
     * customizeWindowGraphics()
     * --------------------------
     * Customize window like status bar and nav bar
     */
    private void customizeWindowGraphics() {
        GraphicUtils.changeWindowsStatusBarColor(this);
    }

    /**
     * initTrackers()
     * --------------------------
     * Initialize Facebook logger and trackers
     */
    private void initTrackers() {
        //FB Tracker
        logger = AppEventsLogger.newLogger(this);
        m2ATrackersBusiness = new M2ATrackersBusiness();
    }
    /**
     * initTabBar()
     * --------------------------
     * Gets a tabs configuration from localfile
     * calls generateTabsFromJson to inflate tabs
     */
    private void initTabBar() {
        tabs = (TabBar) findViewById(R.id.tabbar);
        String configLocation = "tabs/config.json";
        // Read from the app's assets on every create. The JSON defines the buttons, their intents
        // and their clearStack flags.
        String tabConfig = AssetHelper.assetToString(this, configLocation);
        tabs.generateTabsFromJson(tabConfig);
        tabs.setOnButtonClickListener(tabBarClickListener);
    }

    /**
     * tabBarClickListener
     * -------------------------
     * Start an activity based on active tab info,
     * after click on tab.
     */
    private View.OnClickListener tabBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Set before the class check, so any view reporting through this listener raises the
            // flag.
            isAudioStopped = true;
            // Exact class comparison, so subclasses of TabButton are ignored.
            if (TabButton.class.equals(v.getClass())) {
                TabButton tb = (TabButton) v;
                Log.d(TAG, "Nav Click: " + tb.title + ", id: " + tb.id);
                startChildActivity(tb.id, tb.getIntent(), tb.clearStack);
            }
        }
    };

    /**
     * setHttpCache()
     * -----------------------
     * Installs an HTTP response cache in the "http" cache directory
     */
    private void setHttpCache() {
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            // Looked up by name so this still runs where HttpResponseCache is absent. Any failure
            // lands in the catch, and the app then runs without a cache.
            @SuppressWarnings("unchecked")
            Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");

            @SuppressWarnings("unchecked")
            Method install = httpResponseCacheClass.getMethod("install", File.class, long.class);

            // install is static, hence the null receiver.
            install.invoke(null, httpCacheDir, httpCacheSize);

        } catch (Exception httpResponseCacheNotAvailable) {
            Log.i(TAG, "HTTP response cache is not supported");
        }
    }

    /**
     * checkForUpdates
     * ------------------------
     * Creates an asynctask to check for an update and shows a dialog if one is available
     */
    private void checkForUpdates(Activity mainActivity) {
        //check for updates
        new UpdateCheckTask<MainActivity>(this) {

            @Override
            protected void onUpdate() {
                M2ALog.d(TAG, "onUpdate");
                //Update is available
                if (mainActivity != null) {
                    // onResume runs this check on every resume. The check stops a second dialog
                    // from opening while one is still showing.
                    if (updateAlertDialog == null || !updateAlertDialog.isShowing()) {
                        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(mainActivity, R.style.M2ADialogTheme)
                                .setTitle("Update")
                                .setMessage(R.string.update_available)
                                .setPositiveButton(R.string.update_update_now, new UpdateDialogPresenter.OnClickGotoStoreDialogListener(mainActivity));
                        updateAlertDialog = builder.create();
                        updateAlertDialog.show();
                    }
                }
            }

            @Override
            protected void onNoUpdate() {
                M2ALog.d(TAG, "onNoUpdate");
            }
        }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onSearchRequested() {
        Log.d(TAG, "Search Requested");
        return super.onSearchRequested();
    }

    /**
     * onBackPressed()
     * ----------------
     * Update tab bar selected item ID after on back, without this, it would lag and activity
     * will be shown, but selected tab is still previous one
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateNavSelection();
    }

    /**
     * showList()
     * ----------
     * Starts a list view from a given key if, this method will check if given Layout
     * is an specific Layout to start (such as Gallery or Grid)
     *
     * @param data, a BaseItem caught from intent with a specific Layout style
     */
    public void showList(BaseItem data) throws NullPointerException {
        Intent a = null;

        // check for specific layout requirements
        if (data.style != null && data.style.equals(getResources().getString(R.string.layout_grid_style_id))) {
            a = new Intent(this, HomeGridPager.class);

            // Load first tab button intent
            Intent b = tabs.getButtonAt(0).getIntent();
            if (b != null && b.getExtras() != null) {
                a.putExtras(b.getExtras());
            }
        }
        if (a == null) {
            a = new Intent(this, HomeActivity.class);
        }
        a.putExtra("com.fenlara.extra.key", data.key);
        a.putExtra("com.fenlara.extra.title", data.title);
        a.putExtra("com.fenlara.extra.type", data.type);
        // The item key is also the child id, so opening the key already on top replaces that entry
        // instead of stacking a copy.
        startChildActivity(data.key, a, false);
    }

    /**
     * doSearch()
     * ----------
     * Starts a search intent to given queryString,
     *
     * @param queryString, a text containing string for Search
     *
     */
    public void doSearch(String queryString) {
        Intent a = new Intent(this, SearchActivity.class);
        a.putExtra("com.fenlara.extra.search", queryString);
        // Each query gets its own id, for example "search_cafe". Repeating the query that is on
        // top reuses its entry.
        startChildActivity("search_"+queryString, a, false);
    }

    /**
     * Dispatches by type: list types open a list, type 6 opens a web view keyed by data.key, and
     * everything else opens the item screen.
     */
    public void showGenericItem(BaseItem data) {
        if (BaseItem.isList(data.type)) {
            if (data.key != null) {
                gaKey = data.key;
            }
            // Track shows with all trackers
            m2ATrackersBusiness.trackScreenWithAllTrackers(String.format("[Category] %s (%s)", data.title, gaKey));

            // Track shows with FB
            Bundle params = new Bundle();
            params.putString("FBAppEventParameterNameCategory", data.title);
            logger.logEvent("FBAppEventOpenCategory", params);
            // Track shows with adjust
            if (!this.getString(R.string.adjust_event_category).isEmpty()) {
                m2ATrackersBusiness.trackEvent(this.getString(R.string.adjust_event_category), null, null, null, null, M2AddonsConstants.TRACKER_NAMES.adjust);
            }
            // A NullPointerException from showList is logged and swallowed, so a bad item leaves
            // the current screen in place.
            try {
                showList(data);
            } catch (NullPointerException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        } else if (data.type == BaseItem.TYPE_LINK) {
            showWebView(data.key);
        } else {
            showItem(data);
        }
    }

    /**
     * showItem()
     * ----------
     * Create an intent to show a specific item given key
     */
    public void showItem(BaseItem data) {
        Intent a = new Intent(this, ItemTabActivity.class);
        // The cast throws ClassCastException at runtime unless BaseItem implements Serializable.
        a.putExtra("com.fenlara.extra.baseitem", (Serializable) data);
        startChildActivity(data.key, a, false);
    }

    public void showMap(BaseItemList items, ArrayList<Itinerary> iti) {
        Log.d(TAG, "launchMap");

        ArrayList<BaseItem> itemList = null;
        // An empty list is passed as null, not as an empty list.
        if(items != null && !items.get().isEmpty()) {
            itemList = (ArrayList<BaseItem>) items.get();
        }
        String optionsJSONStr = null;
        if(tabs != null && tabs.getMapTabJson() != null) {

            // Only the map tab's "options" object is forwarded, as a JSON string.
            optionsJSONStr = tabs.getMapTabJson().optJSONObject("options").toString();
        }
        Intent a = M2AMapActivity.buildIntent(this, itemList, iti, optionsJSONStr);
        // Both map entry points use the id "offlineMaps", so they share one stack slot.
        startChildActivity("offlineMaps", a, false);

    }

    public void showEvvivoMap(BaseItemList items) {
        Log.d(TAG, "ShowMap");
        if (m2aApp != null) {
            M2ATrackersBusiness trackerService = new M2ATrackersBusiness();
            trackerService.trackEventWithAllTrackers("[map]", "AugmentedReality", "enable", String.valueOf(1), null);
        }

        // Kept in a field so onRequestPermissionsResult can route camera permission results back
        // to it.
        evvivoBuilder = new EvvivoMainActivity.Builder(this, null, EvvivoMainActivity.class, items);
        evvivoBuilder.startEvvivoWorldWithCheck();
    }

    public void showOfflineMap(@Nullable BaseItemList items, String optionsJSONStr) {
        ArrayList<BaseItem> locations = null;

        if(items != null && !items.get().isEmpty()) {
            locations = (ArrayList<BaseItem>) items.get();
        }
        Intent a = M2AMapActivity.buildIntent(this, locations, null, optionsJSONStr);
        startChildActivity("offlineMaps", a, false);
    }

    /**
     * showImageGrid
     * -----------
     * Create an intent to show an image grid gallery
     * @param data , gallery BaseItem
     */
    public void showImageGrid(BaseItem data) {
        Intent a = new Intent(this, ImageGrid.class);
        a.putExtra("com.fenlara.extra.galleryitem", (Serializable) data);
        startChildActivity("imagegrid", a, false);
    }

    private void showWebView(String key) {
        Intent a = new Intent(this, WebViewActivity.class);
        a.putExtra("com.fenlara.extra.webview.itemkey", key);
        // All web views share the "webview" id.
        startChildActivity("webview", a, false);
    }

    /**
     * finishFromChild
     * ---------------
     * When we are on a Category list and want to go back, this function i called
     * from our previous calling activity, we use it to update the tab bar selection
     */
    @Override
    public void finishFromChild(Activity child) {
        super.finishFromChild(child);
        updateNavSelection();
    }

    // /////////////////////////////////////////////
    // Search Intent Processor
    // /////////////////////////////////////////////
    @Override
    protected void onNewIntent(Intent intent) {
        // VIEW intents carry a content URI. The row it queries becomes a BaseItem and opens as a
        // list or an item, using the same rule as showGenericItem.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            ContentResolver qProvider = getContentResolver();
            Cursor c = qProvider.query(intent.getData(), null, null, null, null);
            BaseItem data = new BaseItem(c);
            c.close();
            try {
                if (BaseItem.isList(data.type)) {
                    showList(data);
                } else {
                    showItem(data);
                }
            } catch (NullPointerException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // SEARCH intents carry the typed text under SearchManager.QUERY.
            doSearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at startup.
        checkForUpdates(this);

        // Stays true while the activity is paused or stopped. Only onDestroy clears it.
        m2aApp.setAppRunning(true);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super, so the flag is already false during teardown.
        m2aApp.setAppRunning(false);
        super.onDestroy();
    }

    /**
     * startChildActivity
     * ---------------
     * Override from main activity group
     * Updates tabbar after every child activity is started
     */
    @Override
    public void startChildActivity(String child, Intent start, boolean clear) {
        // The selection is refreshed after every start, including clearStack starts, so the bar
        // follows the new current id.
        super.startChildActivity(child, start, clear);
        updateNavSelection();
    }

    @Override
    protected void onStop() {
        // Same reflective lookup as setHttpCache. Flushing on stop writes buffered cache entries
        // to disk. Any failure is ignored.
        try {
            @SuppressWarnings("unchecked")
            Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");

            @SuppressWarnings("unchecked")
            Method getInstalled = httpResponseCacheClass.getMethod("getInstalled");
            // Returns null when no cache was installed, for example when setHttpCache failed.
            Object cacheObject = getInstalled.invoke(null);

            if (cacheObject != null) {
                Method flush = httpResponseCacheClass.getMethod("flush");
                flush.invoke(cacheObject);
            }

        } catch (Exception httpResponseCacheNotAvailable) {
        }

        super.onStop();
    }

    /**
     * updateNavSelection()
     * --------------------
     * Marks the tab matching the current child activity id as selected
     */
    private void updateNavSelection() {
        LocalActivityManager localManager = getLocalActivityManager();
        // Reads the manager's current id, so call this only after the child stack has changed.
        String currentID = localManager.getCurrentId();
        tabs.setSelected(currentID);

    }

    /**
     * Remembers the caller, then requests CAMERA with request code 1. The outcome arrives at this
     * activity and is forwarded to the caller.
     */
    public <T extends Activity & PermissionHelper.ActionAfterCheckingPermissionCallback> void launchCameraFromMainActivityForCheckPermission(T caller) {
        // Raw cast because the method's T shadows the class's T. Both name callers that implement
        // the permission callback.
        permissionCheckCallerRef = (WeakReference) new WeakReference<T>(caller);
        // The outcome of this request is the caller's, not an earlier augmented reality builder's.
        evvivoBuilder = null;
        PermissionHelper.checkAndStartOperations(this, 1, "android.permission.CAMERA");
    }

    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        if (permissionCheckCallerRef != null && permissionCheckCallerRef.get() != null) {
            permissionCheckCallerRef.get().doActionPostPermissionCallback(objects);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // evvivoBuilder is set while an Evvivo map request is the latest one; a caller's camera
        // request clears it, so its result reaches permissionCheckCallerRef.
        if(evvivoBuilder != null) {
            evvivoBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (permissionCheckCallerRef != null && permissionCheckCallerRef.get() != null) {
                permissionCheckCallerRef.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }
}
