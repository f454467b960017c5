package com.fenlara.lib.dialogs.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Actions of the "update available" dialogs: open the store page of this app, or close the dialog.
 */
public class UpdateDialogPresenter {

    private static final String TAG = UpdateDialogPresenter.class.getSimpleName();

    /**
     * Opens the store page for the package of the given activity. Usable as an AlertDialog button
     * listener and as a plain view click listener.
     */
    public static class OnClickGotoStoreDialogListener implements DialogInterface.OnClickListener, View.OnClickListener {

        private final Activity activity;

        public OnClickGotoStoreDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            gotoStore();
        }

        @Override
        public void onClick(View v) {
            gotoStore();
        }

        private void gotoStore() {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // No store app: the store web page for the same package
                M2ALog.w(TAG, "No store app, opening the web page: " + e.getMessage());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * Wires the buttons of an inflated update_dialog layout.
     */
    public static class Builder {

        public UpdateDialogPresenter build(final Activity activity, final View view) {
            final OnClickGotoStoreDialogListener gotoStore = new OnClickGotoStoreDialogListener(activity);
            view.findViewById(R.id.bt_update_dialog_update_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoStore.onClick(v);
                    dismiss(activity, view);
                }
            });
            view.findViewById(R.id.bt_update_dialog_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(activity, view);
                }
            });
            return new UpdateDialogPresenter();
        }

        /**
         * Closes the dialog fragment whose content is the given view.
         */
        private void dismiss(Activity activity, View view) {
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DialogFragment && fragment.getView() == view) {
                        ((DialogFragment) fragment).dismiss();
                    }
                }
            }
        }
    }
}
