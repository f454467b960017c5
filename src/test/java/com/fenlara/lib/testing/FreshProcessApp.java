package com.fenlara.lib.testing;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

/**
 * On a device every start is a new process, while Robolectric keeps one class loader
 * for all tests. The singletons the app sets up once per process start empty again here.
 */
public class FreshProcessApp extends M2aApp {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(DataAdapter.class, "mDataAdapter", null);
        ReflectionHelpers.setStaticField(AssetHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(AssetHelper.class, "hasFavouritesCachedValued", null);
        SplashScreen.appInitializing = false;
        super.onCreate();
    }
}
