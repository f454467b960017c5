/*
 * Dialog fragment that shows a list of icon-and-text info rows with a single acknowledge button.
 * newInstance puts the rows in the fragment arguments as a Parcelable list, and onCreateDialog
 * reads them back, so they survive fragment recreation. onCreateDialog builds the alert, inflates
 * the list layout and attaches an InfosPopupAdapter. The button calls clickOnButtonOperation, a
 * hook that subclasses override.
 */
package com.fenlara.lib.widget.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.util.ArrayList;

public class M2AInfosPopup extends DialogFragment {

    private static final String BUNDLE_ARRAY_BEANS = "array_beans";
    private InfosPopupAdapter adapter;


    /**
     * Creates a plain M2AInfosPopup; subclasses such as MapActionIconsInfosPopup supply their own
     * newInstance to create their own type.
     */
    public static <T extends M2AInfosPopup> T newInstance(ArrayList<InfosPopupBean> items) {
        M2AInfosPopup fragment = new M2AInfosPopup();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(BUNDLE_ARRAY_BEANS, items);
        fragment.setArguments(arguments);

        return (T) fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ArrayList<InfosPopupBean> infos = retrieveItems();

        // Create a new Builder for the dialog
        AlertDialog.Builder builder = M2AAlertDialogHelper.buildDialogBuilder(getActivity(), null,
                null, getString(R.string.gotit), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        clickOnButtonOperation();
                    }
                });

        // Set the infos list as the dialog content
        builder.setView(buildInfosView(infos));

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The style is applied as the window's animation resource, which sets how the dialog
        // enters and leaves.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M2ADialogTheme;
        return dialog;
    }

    @SuppressLint("InflateParams")
    @NonNull
    private View buildInfosView(ArrayList<InfosPopupBean> infos) {


        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.dialog_infos, null);
        ListView listView = convertView.findViewById(android.R.id.list);

        adapter = new InfosPopupAdapter(getContext(), R.layout.row_dialog_infos, infos);
        listView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Falls back to an empty list only when there are no arguments. If the arguments lack the
     * array key, null is returned and passed on to the adapter.
     */
    private ArrayList<InfosPopupBean> retrieveItems() {

        ArrayList<InfosPopupBean> items = new ArrayList<>();

        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList(BUNDLE_ARRAY_BEANS);
        }

        return items;
    }

    /**
     * Null until onCreateDialog has built the list view.
     */
    public InfosPopupAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(InfosPopupAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs when the acknowledge button is pressed; it does nothing at this level.
     */
    public void clickOnButtonOperation() {

    }

    /**
     * Lets callers produce a configured popup without knowing its concrete class.
     */
    public static abstract class M2AInfosPopupBuilder {
        abstract public <T extends M2AInfosPopup> T build();
    }
}
