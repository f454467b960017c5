/*
 * Shows download progress on an inline ProgressBar or on a dialog fragment, depending on which
 * Builder method made the delegate. startProgress shows an indeterminate state, setPercentage
 * switches to a fixed value, and endProgress hides the bar or dismisses the dialog. Each step
 * skips any target that is absent.
 */
package com.fenlara.m2acore.maps;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class LMOfflineMapProgressDelegate {
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    DialogFragment progressDialogFragment;
    private FragmentManager fragmentManager;

    private LMOfflineMapProgressDelegate() {
    }

    public void startProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Pending transactions run right away so the dialog exists when getDialog is called. The
        // cast expects the fragment to create a ProgressDialog; any other dialog type throws
        // ClassCastException.
        if (progressDialogFragment != null && !progressDialogFragment.isVisible()) {
            progressDialogFragment.show(fragmentManager, "progressDialog");
            fragmentManager.executePendingTransactions();
            progressDialog = (ProgressDialog) progressDialogFragment.getDialog();
        }
    }

    /**
     * The value goes unchanged to setProgress, so with a ProgressBar's default maximum of 100, a
     * value of 45 fills 45 percent.
     */
    public void setPercentage(int percentage) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percentage);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(percentage);
        }
    }

    public void endProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
            progressDialog.dismiss();
        }
    }

    public static class Builder {
        /**
         * The bar is looked up by id inside the layout. If the id is not found the field stays
         * null, and every progress call then does nothing.
         */
        public static LMOfflineMapProgressDelegate build(View layout, @IdRes int progressBarId) {
            LMOfflineMapProgressDelegate progressDelegate = new LMOfflineMapProgressDelegate();
            progressDelegate.progressBar = layout.findViewById(progressBarId);
            return progressDelegate;
        }

        public static LMOfflineMapProgressDelegate build(@NonNull ProgressBar progress) {
            LMOfflineMapProgressDelegate progressDelegate = new LMOfflineMapProgressDelegate();
            progressDelegate.progressBar = progress;
            return progressDelegate;
        }

        public static LMOfflineMapProgressDelegate build(@NonNull DialogFragment dialog, FragmentManager fragmentManager) {
            LMOfflineMapProgressDelegate progressDelegate = new LMOfflineMapProgressDelegate();
            progressDelegate.fragmentManager = fragmentManager;
            progressDelegate.progressDialogFragment = dialog;
            return progressDelegate;
        }
    }
}
