/*
 * Runs background work while showing a progress indicator, which is shown before the work starts
 * and hidden when the task finishes or is cancelled. Callers set either a ProgressBar or a
 * ProgressDialog before execute. If both are set, only the bar is used, because each hook checks
 * the bar first. With neither set, the hooks do nothing.
 */
package com.fenlara.m2acore.widgets;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public abstract class ProgressAsyncTask extends AsyncTask {
    protected ProgressBar progressBar;
    protected ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the bar or dialog is hidden here instead.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Must be set before execute for onPreExecute to show the bar; the hooks act on whichever bar
     * is held when they run.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
