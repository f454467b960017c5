package com.fenlara.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * AsyncTask that checks for update, the task has been parameterized with the current context
 * so that activities fragments or services can have their own by only updating the reference.
 *
 * @param <C> Current runtime context
 */
public abstract class UpdateCheckTask<C extends Context> extends AsyncTask<Void, Void, JSONObject> {

    private final String TAG = UpdateCheckTask.class.getName();

    //The current environment context
    private C context;

    //Inform caller that it must not proceed with update
    protected abstract void onNoUpdate();

    //Inform caller that update is required
    protected abstract void onUpdate();

    /**
     * Constructor to construct this task
     * @param context the current runtime context
     */
    public UpdateCheckTask(C context) {
        this.context = context;
    }

    /**
     * Replace the context reference
     * @param cxt the new runtime context
     */
    public void setContext(C cxt) {
        this.context = cxt;
    }

    /**
     * Retrieve the current runtime context
     * @return the current runtime context
     */
    protected C getContext() {
        return this.context;
    }

    /**
     * Request the update code
     * @param voids
     * @return the parsed summary, an empty object if it could not be read, or null when offline
     */
    @Override
    protected JSONObject doInBackground(Void... voids) {
        String summaryUrl = context.getString(R.string.summary_url);
        JSONObject result = null;
        // Stays null when offline or when the URL is missing or blank. onPostExecute then reports
        // no update.
        if (NetworkHelper.isOnline() && summaryUrl != null && !summaryUrl.trim().isEmpty()) {
            try {
                // Set before the request, so a failed response or an exception from here on yields
                // an empty object rather than null.
                result = new JSONObject();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // 10-second connect and read limits bound how long the background thread can
                // block.
                builder = builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
                builder = builder.readTimeout(10000, TimeUnit.MILLISECONDS);
                OkHttpClient client = builder.build();
                try (Response response = client.newCall(new Request.Builder().url(summaryUrl).build()).execute()) {
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                        InputStreamReader is = new InputStreamReader(in);
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(is, 2048);
                        String read;
                        while ((read = br.readLine()) != null) {
                            sb.append(read);
                        }
                        // If parsing fails, result keeps the empty object assigned above.
                        result = new JSONObject(sb.toString());
                        in.close();
                        is.close();
                        br.close();
                    }
                }
            } catch (Exception e) {
                M2ALog.e(TAG, "Error getting summary.json:   " + android.util.Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     *  Compare the remote update code with the application version code.
     *  If the result was successful and the code returned is higher than the build code,
     *  then updated has been set to true. If the remote code is same or no connection is available
     *  updated will be set to false then.
     * @param json The contents of the application update call
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        boolean updated = false;
        // If the version code cannot be read, appUpdateCode stays at MAX_VALUE. No remote value
        // can exceed it, so no update is reported.
        int remoteUpdateCode = Integer.MAX_VALUE;
        if (json != null) {
            int appUpdateCode = Integer.MAX_VALUE;
            try {
                appUpdateCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {}

            try {
                // Expects {"android": {"latestBuild": n}}. The empty object from a failed fetch
                // throws here.
                remoteUpdateCode = json.getJSONObject("android").getInt("latestBuild");
            } catch (Exception err) {
                android.util.Log.w(TAG, "Cannot parse the update code: " + err.getLocalizedMessage());
                // A missing or invalid field makes both codes equal, which means no update.
                remoteUpdateCode = appUpdateCode;
            }
            // The comparison is strictly greater: remote 42 against app 41 is an update, while 41
            // against 41 is not.
            updated = remoteUpdateCode > appUpdateCode;
        }

        //Ask caller activity to proceed with the update or not
        if (updated) onUpdate();
        else onNoUpdate();

    }
}
