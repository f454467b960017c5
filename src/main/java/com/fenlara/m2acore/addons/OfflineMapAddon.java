/*
 * Holds the settings of an offline map addon as one shared instance. initialize passes the raw
 * JSON to the base class, then copies each name/value property into the field of the same name,
 * parsing coordinates as doubles and zoom levels as ints. A property with an unknown name or an
 * unparsable value is logged and skipped, leaving that field as it was, so a later initialize
 * overwrites only the properties it names. getStyleUrl joins the two style parts behind the mapbox
 * style prefix.
 */
package com.fenlara.m2acore.addons;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.m2acore.addons.models.M2Addon;
import com.fenlara.m2acore.addons.models.json.AddonJson;
import com.fenlara.m2acore.helpers.M2ALog;

public class OfflineMapAddon extends M2Addon {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static OfflineMapAddon instance = null;

    public static final String STYLE_URL_PREFIX = "mapbox://styles/";

    private static final String TAG = OfflineMapAddon.class.getName();
    // the style url
    private String styleUrl1;
    private String styleUrl2;

    /**
     * Zoom levels stay 0 until a property with the matching name is bound.
     */
    public int zoomLevelMin;
    public int zoomLevelMax;

    /**
     * Coordinates stay 0.0 until a property with the matching name is bound.
     */
    public double topLeftLat;
    public double topLeftLng;
    public double bottomRightLat;
    public double bottomRightLng;

    protected static OfflineMapAddon getInstance() {
        M2ALog.d(TAG, "getInstance()");

        if (instance == null) {
            instance = new OfflineMapAddon();
        }

        return instance;
    }


    @Override
    public void initialize(@NonNull Application application, @NonNull AddonJson rawAddon) {
        M2ALog.d(TAG, "initialize()");

        super.initialize(application, rawAddon);

        // A null or empty property list leaves every field at its current value.
        if(rawAddon.properties != null && !rawAddon.properties.isEmpty()) {
            bindPropertyList(rawAddon);
        }
    }

    private void bindPropertyList(@NonNull AddonJson rawAddon) {
        M2ALog.d(TAG, "bindPropertyList()");

        // Each property is bound on its own, so one unknown name does not stop the ones after it.
        for (int i = 0; i < rawAddon.properties.size(); ++i) {
            try {
                bindProperty(rawAddon.properties.get(i));
            } catch (IllegalArgumentException e) {
                M2ALog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void bindProperty(@NonNull AddonJson.PropertyJson rawProperty) throws IllegalArgumentException {

        M2ALog.d(TAG, String.format("bindProperty() with name: %s and value: %s", rawProperty.name, rawProperty.value));

        // valueOf throws IllegalArgumentException for a name outside OFFLINE_PROPERTIES; it is
        // thrown before the try below and is caught in bindPropertyList instead.
        OfflineMapAddon.OFFLINE_PROPERTIES property = OfflineMapAddon.OFFLINE_PROPERTIES.valueOf(rawProperty.name);

        // Parse failures are caught and logged here, and the field keeps its previous value.
        try {

            switch (property) {

                // set styleUrl1
                case styleUrl1:
                    this.styleUrl1 = rawProperty.value;
                    break;

                // set styleUrl2
                case styleUrl2:
                    this.styleUrl2 = rawProperty.value;
                    break;

                case topLeftLat:
                    this.topLeftLat = Double.parseDouble(rawProperty.value);
                    break;

                case topLeftLng:
                    this.topLeftLng = Double.parseDouble(rawProperty.value);
                    break;

                case bottomRightLat:
                    this.bottomRightLat = Double.parseDouble(rawProperty.value);
                    break;

                case bottomRightLng:
                    this.bottomRightLng = Double.parseDouble(rawProperty.value);
                    break;

                case zoomLevelMax:
                    this.zoomLevelMax = Integer.parseInt(rawProperty.value);
                    break;

                case zoomLevelMin:
                    this.zoomLevelMin = Integer.parseInt(rawProperty.value);
                    break;
            }

        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private String buildStyleUrlParameterValue(@NonNull String styleUrl1, @Nullable String styleUrl2) {

        M2ALog.d(TAG, String.format("buildStyleUrlParameterValue() called with: styleUrl2 = [%s], styleUrl2 = [%s]", styleUrl1, styleUrl2));

        StringBuilder builder = new StringBuilder();

        // add the prefix
        builder.append(STYLE_URL_PREFIX);
        // add the styleUrl1
        builder.append(styleUrl1);

        // A second part made only of whitespace is dropped like null, so no trailing slash is
        // added.
        if (styleUrl2 != null && !styleUrl2.trim().isEmpty()) {
            // add the styleUrl2 with the separator
            builder.append("/").append(styleUrl2);
        }

        return builder.toString();
    }


    public String getStyleUrl() {
        // Without its first part there is no style, so no URL either.
        return this.styleUrl1 == null ? null : this.buildStyleUrlParameterValue(this.styleUrl1, this.styleUrl2);
    }

    /**
     * Constant names must match the JSON property names exactly, case included, because
     * bindProperty looks them up with valueOf.
     */
    public enum OFFLINE_PROPERTIES {
        styleUrl1, styleUrl2, zoomLevelMax, zoomLevelMin, topLeftLat, topLeftLng, bottomRightLat, bottomRightLng
    }

}
