/* Stand-in for the AR SDK (com.evvivo.*, not served): the AR view. The real view draws the world
 * over the camera with native code; this one shows the world page in a WebView, without camera.
 * What the page and the view say to each other:
 *  - the page sends a JSON object with  EvvivoBridge.sendJSONObject(JSON.stringify(object));
 *    the view parses it and passes it to every ArchitectJavaScriptInterfaceListener (main thread);
 *  - the view hands each fix to  ArchitectContext.onLocationChanged(lat, lon, alt, accuracy)
 *    (alt is null for a fix without altitude) and the culling distance to
 *    ArchitectContext.cullingDistance, when the page defines ArchitectContext;
 *  - script given to callJavascript before the page has loaded is queued and run, in order, once
 *    it has; the last fix and the culling distance go first.
 * The licence key is not checked: the stand-in accepts no key, so the view always runs unlicensed
 * and shows a label saying so. */
package com.evvivo.architect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArchitectView extends FrameLayout {

    /** Name under which the page finds the bridge. */
    public static final String BRIDGE_NAME = "EvvivoBridge";
    private static final String TAG = "ArchitectView";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    public interface SensorAccuracyChangeListener {
        /** accuracy is one of the SensorManager.SENSOR_STATUS_* values of the compass. */
        void onCompassAccuracyChanged(int accuracy);
    }

    public interface ArchitectWorldLoadedListener {
        void worldWasLoaded(String url);

        void worldLoadFailed(int errorCode, String description, String failingUrl);
    }

    private final WebView webView;
    private final TextView licenceLabel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> pendingScripts = new ArrayList<>();
    private final List<ArchitectJavaScriptInterfaceListener> javaScriptListeners = new CopyOnWriteArrayList<>();
    private final List<ArchitectWorldLoadedListener> worldLoadedListeners = new CopyOnWriteArrayList<>();
    private final Map<SensorAccuracyChangeListener, SensorEventListener> sensorListeners = new HashMap<>();
    private String worldUrl;
    private boolean worldLoaded;
    private boolean worldFailed;
    private String locationScript;
    private String cullingScript;

    public ArchitectView(Context context) {
        this(context, null);
    }

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        licenceLabel = new TextView(context);
        licenceLabel.setText("AR stand-in: unlicensed");
        licenceLabel.setTextColor(Color.WHITE);
        licenceLabel.setBackgroundColor(0x99000000);
        licenceLabel.setPadding(8, 4, 8, 4);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Bit set of ArchitectStartupConfiguration.FEATURE_*: geo needs location and a compass, image
     * tracking a camera.
     */
    public static int getSupportedFeaturesForDevice(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int features = 0;
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            features |= ArchitectStartupConfiguration.FEATURE_GEO;
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            features |= ArchitectStartupConfiguration.FEATURE_IMAGE_TRACKING;
        }
        return features;
    }

    public void onCreate(ArchitectStartupConfiguration config) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // place icons are cached as file:// paths
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WorldClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "world: " + consoleMessage.message());
                return true;
            }
        });
        Log.w(TAG, TextUtils.isEmpty(config.getLicenseKey()) ? "No licence key: running unlicensed"
                : "Licence key not accepted by the stand-in: running unlicensed");
    }

    public void onPostCreate() {
        if (webView.getParent() == null) {
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(licenceLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
    }

    /**
     * Loads the world: a URL with a scheme as it is, any other path from the app's assets. A
     * missing asset throws here; a page that fails later is reported to the world-loaded listeners.
     */
    public void load(String path) throws IOException {
        String url;
        if (path.contains("://")) {
            url = path;
        } else {
            getContext().getAssets().open(path).close();
            url = ASSET_URL_PREFIX + path;
        }
        worldUrl = url;
        worldLoaded = false;
        worldFailed = false;
        webView.loadUrl(url);
    }

    public void callJavascript(String script) {
        if (worldLoaded) {
            webView.evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    public void setCullingDistance(float meters) {
        cullingScript = "if (window.ArchitectContext) { ArchitectContext.cullingDistance = " + meters + "; }";
        runOnLoadedPage(cullingScript);
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
        sendLocation(latitude, longitude, Double.toString(altitude), accuracy);
    }

    public void setLocation(double latitude, double longitude, float accuracy) {
        sendLocation(latitude, longitude, "null", accuracy);
    }

    private void sendLocation(double latitude, double longitude, String altitude, float accuracy) {
        locationScript = "if (window.ArchitectContext && ArchitectContext.onLocationChanged) { ArchitectContext.onLocationChanged("
                + latitude + ", " + longitude + ", " + altitude + ", " + accuracy + "); }";
        runOnLoadedPage(locationScript);
    }

    private void runOnLoadedPage(String script) {
        if (worldLoaded) {
            webView.evaluateJavascript(script, null);
        }
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        if (listener != null && !javaScriptListeners.contains(listener)) {
            javaScriptListeners.add(listener);
        }
    }

    public void registerWorldLoadedListener(ArchitectWorldLoadedListener listener) {
        if (listener != null && !worldLoadedListeners.contains(listener)) {
            worldLoadedListeners.add(listener);
        }
    }

    public void registerSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        if (listener == null || compass == null || sensorListeners.containsKey(listener)) {
            return;
        }
        SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                listener.onCompassAccuracyChanged(accuracy);
            }
        };
        sensorListeners.put(listener, sensorListener);
        sensorManager.registerListener(sensorListener, compass, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        SensorEventListener sensorListener = sensorListeners.remove(listener);
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        for (SensorAccuracyChangeListener listener : new ArrayList<>(sensorListeners.keySet())) {
            unregisterSensorAccuracyChangeListener(listener);
        }
        javaScriptListeners.clear();
        worldLoadedListeners.clear();
        pendingScripts.clear();
        mainHandler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    public void onLowMemory() {
        webView.clearCache(false);
    }

    private void deliverJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "The world sent something that is not a JSON object: " + json);
            return;
        }
        for (ArchitectJavaScriptInterfaceListener listener : javaScriptListeners) {
            listener.onJSONObjectReceived(jsonObject);
        }
    }

    /** The page's way back to the app. The WebView calls it on its own thread. */
    public final class Bridge {
        @JavascriptInterface
        public void sendJSONObject(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverJson(json);
                }
            });
        }
    }

    private final class WorldClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (worldUrl == null || worldLoaded || worldFailed) {
                return;
            }
            worldLoaded = true;
            if (cullingScript != null) {
                view.evaluateJavascript(cullingScript, null);
            }
            if (locationScript != null) {
                view.evaluateJavascript(locationScript, null);
            }
            List<String> scripts = new ArrayList<>(pendingScripts);
            pendingScripts.clear();
            for (String script : scripts) {
                view.evaluateJavascript(script, null);
            }
            for (ArchitectWorldLoadedListener listener : worldLoadedListeners) {
                listener.worldWasLoaded(worldUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame() || worldLoaded || worldFailed) {
                return;
            }
            worldFailed = true;
            for (ArchitectWorldLoadedListener listener : worldLoadedListeners) {
                listener.worldLoadFailed(error.getErrorCode(), String.valueOf(error.getDescription()), String.valueOf(request.getUrl()));
            }
        }
    }
}
