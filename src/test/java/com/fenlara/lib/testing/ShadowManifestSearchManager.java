package com.fenlara.lib.testing;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the system's search service, which Robolectric's SearchManager shadow
 * replaces with "no searchable" for every activity, so onSearchRequested opens no search dialog.
 * This one answers from the activity's android.app.searchable meta-data, parsed by the platform's
 * own SearchableInfo.
 */
@Implements(SearchManager.class)
public class ShadowManifestSearchManager extends ShadowSearchManager {

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName activity) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, info),
                    ClassParameter.from(int.class, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
