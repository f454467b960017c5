package com.fenlara.lib.app;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.lib.widget.TabButton;

/**
 * The options of a tab in tabs/config.json. TYPE names are the tab "type" values.
 */
public class TabStyleBean {

    /**
     * Each tab type and the screen it opens. augReality is never shown as a tab: it only records
     * that augmented reality is available.
     */
    public enum TYPE {
        home(HomeActivity.class),
        homeGrid(HomeGridPager.class),
        categoryLink(HomeActivity.class),
        list(HomeActivity.class),
        map(M2AMapActivity.class),
        faves(FavesActivity.class),
        weather(WeatherActivity.class),
        augReality(EvvivoMainActivity.class);

        private final Class mappedClass;

        TYPE(Class mappedClass) {
            this.mappedClass = mappedClass;
        }

        public Class getMappedClass() {
            return mappedClass;
        }
    }

    /**
     * Reads the options JSON that a tab passes in its intent into a bean of the given class.
     */
    public static class Builder {

        public <T extends TabStyleBean> T buildFromExtraOption(@NonNull Class<T> beanClass, @NonNull String json) throws JsonSyntaxException {
            return new Gson().fromJson(json, beanClass);
        }

        /**
         * Returns null when the intent carries no options.
         */
        @Nullable
        public <T extends TabStyleBean> T buildFromIntent(@NonNull Class<T> beanClass, @NonNull Intent intent) throws JsonSyntaxException {
            String json = intent.getStringExtra(TabButton.EXTRA_OPTIONS);
            return json == null ? null : buildFromExtraOption(beanClass, json);
        }
    }
}
