/*
 * Help popup for the map screen, listing what the category-list, augmented reality and my-position
 * buttons do. Pressing its button records in preferences that the popup was shown. isAlreadyShown
 * reads that flag so callers can skip showing it again.
 */
package com.fenlara.lib.widget.popup;

import android.os.Bundle;
import android.util.Log;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.util.ArrayList;

public class MapActionIconsInfosPopup extends M2AInfosPopup {

    private static final String TAG = MapActionIconsInfosPopup.class.getSimpleName();

    /**
     * Must match the key that M2AInfosPopup.retrieveItems reads the rows from.
     */
    private static final String BUNDLE_ARRAY_BEANS = "array_beans";

    public static <T extends M2AInfosPopup> T newInstance(ArrayList<InfosPopupBean> items) {
        M2AInfosPopup fragment = new MapActionIconsInfosPopup();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(BUNDLE_ARRAY_BEANS, items);
        fragment.setArguments(arguments);

        return (T) fragment;
    }

    public static boolean isAlreadyShown() {
        boolean response = M2APreferenceHelper.isMapInfosDialogAlreadyShown(M2aApp.getInstance());
        Log.i(TAG, "isAlreadyShown: " + response);
        return response;
    }

    @Override
    public void clickOnButtonOperation() {
        super.clickOnButtonOperation();

        // Called only from the acknowledge button, so dismissing the dialog any other way leaves
        // the flag unset.
        M2APreferenceHelper.saveMapInfosDialogAlreadyShown(M2aApp.getInstance());
    }

    public static class MapPopupBuilder extends M2AInfosPopupBuilder {

        @Override
        public MapActionIconsInfosPopup build() {

            ArrayList<InfosPopupBean> items = new ArrayList<>();

            // Each add at index 0 puts the new row first, so the rows show in reverse order:
            // category list, augmented reality, then my position.
            items.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_myposition_desc), R.drawable.btn_myposition));
            items.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_ar_desc), R.drawable.ic_ar));
            items.add(0, new InfosPopupBean(M2aApp.getInstance().getString(R.string.map_infos_dialog_categorylist_desc), R.drawable.btn_layers));

            return MapActionIconsInfosPopup.newInstance(items);
        }
    }
}
