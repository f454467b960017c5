package com.fenlara.m2acore.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlara.m2acore.M2aGlobalConstants;

public class M2APreferenceHelper {

    private static final String TAG = M2APreferenceHelper.class.getSimpleName();


    /**
     * The name of the {@link SharedPreferences} for this app.
     */
    public static final String M2A_SHARED_PREFERENCES_PARAM = "Map2appSharedPref";
    /**
     * Keys inside the shared file. Renaming one leaves the value stored under the old name unread.
     */
    private static final String SELECTED_ITEM = "selectedItem";
    private static final String OFFLINE_MAP_POPUP_IS_SHOWED = "offline_map_popup_is_showed";
    private static final String OFFLINE_MAP_POPUP_IS_DOWNLOADED = "offline_map_popup_is_downloaded";
    private static final String MAP_INFOS_DIALOG_PARAM = "map_infos_dialog_param";
    private static final String INITIALIZZATION_SKIPPED_PARAM = "initializzation_skipped";


    private static final String WEATHER_DEGREES_IS_CELSIUS_PARAM = "weather_degrees_is_celsius";


    private static final String INITIALIZZATION_ALERT_STATE_PARAM = "initializzation_state";

    /**
     *
     * Saves stuff in shared preference
     *
     */
    public static void saveToSharedPreferences(Context context, String key, String value){
        // commit() writes synchronously on the calling thread.
        SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     *
     *
     * Retrieves from shared preferences
     *
     */
    public static String getValueFromSavedPreferences(Context context, String key){

        SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);

        // A missing key reads as an empty string, not null, so it cannot be told apart from a
        // stored empty value.
        return sharedPreferences.getString(key, "");


    }


    /**
     *  saves the selected Item key for future use
     * @param context
     * @param clickedItemKey the key
     */
    public static void saveMapClickedItem (Context context, String clickedItemKey) {

        // Nothing is saved when context is null.
        M2ALog.d(TAG, (String.format("saveMapClickedItem() of key: %s",clickedItemKey)));
        if(context!=null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SELECTED_ITEM,clickedItemKey);
            editor.commit();
        }
    }


    /**
     * Returns the last clicked Item key
     * @param context
     * @return the key. If in context null "" empty string
     */
    public static String getMapClickedItemKey (Context context) {
        // Empty both for a null context and when nothing was saved.
        String clickedItemKey = "";
        if(context!=null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);
            clickedItemKey = sharedPreferences.getString(SELECTED_ITEM,"");

        }

        M2ALog.d(TAG, (String.format("getMapClickedItemKey() of key: %s",clickedItemKey)));
        return clickedItemKey;
    }


    /**
     * apply() writes asynchronously, unlike the commit() used for the downloaded flag.
     */
    public static void saveOfflineMapDownloadPopupIsShowed(Context context, boolean isDownloadShowed){
       if(context!=null){
           SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
           SharedPreferences.Editor editor = sharedPreferences.edit();
           editor.putBoolean(OFFLINE_MAP_POPUP_IS_SHOWED, isDownloadShowed);
           editor.apply();
       }
    }


    public static boolean isOfflineMapDownloadPopupShowed(Context context){
        // While IS_IN_DEBUG is set, this always returns false and the stored flag is ignored, so
        // the popup counts as never shown.
        return context!=null && !M2aGlobalConstants.IS_IN_DEBUG ? context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(OFFLINE_MAP_POPUP_IS_SHOWED,false) : false;
    }



    public static void saveOfflineMapIsDownloaded(Context context, boolean isDownloaded){
        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED, isDownloaded);
            editor.commit();
        }
    }


    public static boolean isOfflineMapDownloaded(Context context){
        // A null context or an unset flag reads as false.
        return context!=null ? context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(OFFLINE_MAP_POPUP_IS_DOWNLOADED,false) : false;
    }

    /**
     * Saves the consumption of a map info dialog
     * @param context
     */
    public static void saveMapInfosDialogAlreadyShown(Context context){
        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // This flag is only ever set to true; nothing in this class clears it.
            editor.putBoolean(MAP_INFOS_DIALOG_PARAM, true);
            editor.apply();
        }
    }

    /**
     * @param context
     * @return true: already shown, false not shown
     */
    public static boolean isMapInfosDialogAlreadyShown(Context context){
        return context!=null ? context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(MAP_INFOS_DIALOG_PARAM,false) : false;
    }


    /**
     * Saves whether the initialization was skipped
     * @param context
     */
    public static void saveInitializationAsSkipped(Context context, boolean isSkipped){
        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(INITIALIZZATION_SKIPPED_PARAM, isSkipped);
            // apply() updates the in-memory value at once and writes to disk later.
            editor.apply();
            M2ALog.d(TAG,"2-----saveInitializationAsSkipped: "+isSkipped);
        }
    }

    /**
     * @param context
     * @return true: initialization skipped, false otherwise
     */
    public static boolean isInitializationSkipped(Context context){

        boolean isSkipped = false;
        if(context!=null) {
            // False when the flag was never saved or the context is null.
            isSkipped = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(INITIALIZZATION_SKIPPED_PARAM, false);
        }
        M2ALog.d(TAG,"isInitializationSkipped(): "+isSkipped);
        return isSkipped;
    }


    /**
     * Saves whether the initialization alert was closed
     * @param context
     */
    public static void setInitializzationAlertState(Context context, boolean isClosed){

        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(INITIALIZZATION_ALERT_STATE_PARAM, isClosed);
            // commit() blocks until the value is written, unlike apply() in the skipped-flag
            // setter.
            editor.commit();
            M2ALog.d(TAG,"3-----initializzationAlertState isClosed: "+isClosed);

        }

    }


    /**
     * @param context
     * @return true: alert closed, false otherwise
     */
    public static boolean isInitializationAlertClosed(Context context){
        boolean isClosed = false;

        if(context!=null) {

            // False when the flag was never saved or the context is null.
            isClosed = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM, Context.MODE_PRIVATE).getBoolean(INITIALIZZATION_ALERT_STATE_PARAM, false);
        }
        M2ALog.d(TAG,"-----isInitializationAlertClosed(): "+isClosed);
        return isClosed;

    }

    /**
     * Saves whether the user wants to see the weather in the weather view in Celsius (true) or Fahrenheit (false)
     * @param context
     */
    public static void saveWeatherDegreesPreferences(Context context, boolean isCelsius) {
        // Unlike the other setters, there is no null check, so context must not be null.
        M2ALog.d(TAG, "saveWeatherDegreesPreferences()");

        SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as the string "true" or "false" rather than a boolean, so the getter can use a
        // null default to detect that nothing was ever set.
        editor.putString(WEATHER_DEGREES_IS_CELSIUS_PARAM,isCelsius? "true" : "false");
        editor.apply();

    }

    /**
     * Returns true if the user wants to see the weather in the weather view in Celsius,
     * false in Fahrenheit, null if the user didn't expressed any preference (first time) or context is null
     * @param context
     */
    @Nullable
    public static Boolean isWeatherDegreesInCelsius(Context context) {
        M2ALog.d(TAG, "isWeatherDegreesInCelsius()");

        if (context == null) {
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(M2A_SHARED_PREFERENCES_PARAM,Context.MODE_PRIVATE);
        // The null default separates "never chosen" from an explicit Fahrenheit choice.
        String value = sharedPreferences.getString(WEATHER_DEGREES_IS_CELSIUS_PARAM,null);

        if(value != null) {
            // Any stored string other than "true" reads as Fahrenheit.
            return value.equals("true");
        } else {
            return null;
        }
    }
}
