/*
 * Builds a single-choice dialog of two map types for the map fragment stored as its target;
 * picking a row switches that map and closes the dialog. The checked row is the map's current
 * type, or the normal style when the target is missing or of another class.
 */
package com.fenlara.lib.map.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapControllerFragment;

/**
 * Lets the user switch the map between normal and satellite. The rows follow the order of
 * LMMapControllerFragment.MAP_TYPE, so the map's currentMapType is also the checked row.
 */
public class MapTypeDialog extends DialogFragment {

    private static final String TAG = MapTypeDialog.class.getName();

    /**
     * The map is kept as the target fragment, so the dialog still reaches it after being
     * recreated.
     */
    public static MapTypeDialog newInstance(LMMapControllerFragment mapControllerFragment) {
        MapTypeDialog dialog = new MapTypeDialog();
        dialog.setTargetFragment(mapControllerFragment, 0);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Fragment target = getTargetFragment();
        // Null when no target was set, it was removed, or it is not a map controller fragment;
        // every use below checks it.
        final LMMapControllerFragment map = target instanceof LMMapControllerFragment ? (LMMapControllerFragment) target : null;
        int checked = map != null ? map.currentMapType : LMMapControllerFragment.MAP_TYPE.STYLE_MAP.ordinal();

        // Row order must match the MAP_TYPE ordinals, because both the checked index and the
        // chosen which are compared with them.
        String[] types = new String[] {getString(R.string.map_type_normal), getString(R.string.map_type_satellite)};
        return new AlertDialog.Builder(requireActivity(), R.style.M2ADialogTheme)
                .setTitle(R.string.map_type_title)
                .setSingleChoiceItems(types, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M2ALog.d(TAG, "map type chosen: " + which);
                        if (map != null) {
                            // Any row other than the satellite ordinal falls back to the normal
                            // type.
                            if (which == LMMapControllerFragment.MAP_TYPE.STYLE_SATELLITE.ordinal()) {
                                map.setSatelliteType();
                            } else {
                                map.setNormalType();
                            }
                        }
                        // Dismisses even when no map was reached, so the choice then has no
                        // effect.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
