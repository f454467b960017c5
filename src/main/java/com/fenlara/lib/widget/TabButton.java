/*
 * Shows one configurable tab as a radio button whose label, icon and navigation target all come
 * from a JSON object passed to setJson. setJson derives the tab id, picks a title for the device
 * language, keeps the JSON and starts a background icon load whose bitmap is set as the button's
 * top drawable. getIntent later maps the JSON "type" to an activity class and packs the "options"
 * object and the clear-stack flag into the intent, so setJson must run first. The static helpers
 * check whether a module type name is accepted and build density-specific asset paths for tab
 * icons.
 */
package com.fenlara.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TabButton extends RadioButton {
    public static final String EXTRA_OPTIONS = "com.fenlara.extra.options";
    public static final String EXTRA_CLEARSTACK = "com.fenlara.extra.clearstack";
    public String id = null;
    public String title = null;

    private static final String TAG = "TabButton";
    public boolean clearStack = false;

    /**
     * Set by setJson and read by getIntent; stays null until setJson runs.
     */
    private JSONObject json;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The passed object is changed in place: its "id" key is overwritten with the generated id
     * before it is stored. If "title" is missing or not an object, the JSONException is only
     * logged, leaving id and json assigned but title, text, clearStack and icon unchanged.
     */
    public void setJson(JSONObject jsonObject, boolean clearStack) {
        this.id = generateId(jsonObject);
        try {
            jsonObject.put("id", id);
            json = jsonObject;

            String language = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());

            JSONObject titles = json.getJSONObject("title");
            // Falls back to the language code in R.string.default_lang; optString yields an empty
            // string when that key is also absent, so the tab shows no text.
            if(titles.has(language))
                this.title = titles.optString(language);
            else{
                this.title = titles.optString(getContext().getResources().getString(R.string.default_lang));
            }

            setText(this.title);

            this.clearStack = clearStack;

            // The icon loads asynchronously, so the text appears before the image.
            setIconImage(json.optString("icon"));

        } catch (JSONException e) {
            M2ALog.e(TAG, "Error setting JSON: " + e.getMessage());
        }
    }

    private void setIconImage(final String iconName){
        new AsyncTask<Void, Void, Void>() {
            Bitmap bm = null;
            private Activity ma;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread, so the context is captured here before the background
                // step; the context must be an Activity for the cast to succeed.
                ma =  (Activity) getContext();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if(ma != null){
                        String s = "file:///android_asset/" + getIconPath(ma, iconName);
                        // Picasso's get() loads synchronously, which is why it runs in
                        // doInBackground; an IOException leaves bm null and the icon unset.
                        bm = Picasso.get().load(s).get();
                    }
                } catch (IOException e) {
                    M2ALog.d(TAG, Log.getStackTraceString(e));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if(bm != null) {
                    BitmapDrawable d = new BitmapDrawable(getResources(), bm);
                    // Placing the drawable in the top slot puts the icon above the label.
                    setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
            }
        }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }

    /**
     * Only home, categoryLink and list tabs reuse options.ref as a stable id. For example type
     * "list" with options {"ref":"abc"} gives "abc", while a tab of another type, or one with no
     * ref, gets a fresh random UUID on each call.
     */
    private String generateId(JSONObject jsonObject) {
        String sectionTypeString = jsonObject.optString("type");
        boolean isHome = sectionTypeString.equals(TabStyleBean.TYPE.home.name());
        boolean isCategory = sectionTypeString.equals(TabStyleBean.TYPE.categoryLink.name());
        boolean isList= sectionTypeString.equals(TabStyleBean.TYPE.list.name());

        String optionsString = null;
        if(isHome || isCategory || isList) {
            JSONObject optionsJson = jsonObject.optJSONObject("options");
            if(optionsJson != null) {
                optionsString = optionsJson.optString("ref", null);
            }
        }

        // If optionsString is NULL then we generate an ID
        return (optionsString == null)?
                UUID.randomUUID().toString(): optionsString;
    }

    /**
     * Returns null when the JSON type has no mapped class.
     */
    @Nullable
    public Intent getIntent(){
        M2ALog.d(TAG, "getIntent()");

        Intent intent = null;

        Class moduleClass = retrieveModuleClass();

        if(moduleClass != null){
            // Any mapped class whose name contains "MainMapActivity" is redirected to
            // M2AMapActivity.
            if(moduleClass.getName().contains("MainMapActivity"))
                moduleClass = M2AMapActivity.class;

            intent = new Intent(getContext(), moduleClass);

            if(json.optJSONObject("options") != null) {
                String optionsString = json.optJSONObject("options").toString();
                intent.putExtra(EXTRA_OPTIONS, optionsString);
            }
            intent.putExtra(EXTRA_CLEARSTACK, clearStack);
        }

        return intent;
    }

    @Nullable
    private Class retrieveModuleClass(){
        Class clazz = null;

        try{
            M2ALog.d(TAG, "retrieveModuleClass()");

            String type = json.optString("type");
            clazz = TabStyleBean.TYPE.valueOf(type).getMappedClass();

            M2ALog.d(TAG, String.format("retrieveModuleClass() for section: %s with mapped class: %s",
                    type, clazz.getName()));

        }catch(Exception e){
            M2ALog.e(TAG, String.format("Error module not found: %s"
                    , Log.getStackTraceString(e)));
        }

        return clazz;
    }

    /**
     * The name must match a TabStyleBean.TYPE constant exactly. augReality is a valid constant but
     * is reported unsupported after its presence is recorded in the map style preferences; unknown
     * names return false with a warning.
     */
    public static boolean isSupportedModule(@NonNull String moduleName) {
        boolean isSupported;
        try {
            TabStyleBean.TYPE tabType = TabStyleBean.TYPE.valueOf(moduleName);
            isSupported = true;
            if (tabType == TabStyleBean.TYPE.augReality) {
                MapStylePreferences.storeAugumentedRealityPresence(M2aApp.getInstance());
                isSupported = false;
            }
        } catch (IllegalArgumentException exception) {
            isSupported = false;
            M2ALog.w(TAG, String.format("%s isn't a compatible module", moduleName));
        }
        return isSupported;
    }

    @NonNull
    public static String getIconPath(Activity activity, String name){
        DisplayMetrics outMetrics = new DisplayMetrics ();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        String assetDensity = "xhdpi";
        switch(outMetrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                assetDensity = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                assetDensity = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                assetDensity = "hdpi";
                break;
        }

        return "tabs/icons-" + assetDensity + "/"+ name;
    }
}
