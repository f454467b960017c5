/*
 * Fetches availability data with an OkHttp GET on a background thread and parses the XML body into
 * a list of AvailableItem. The result goes to a weakly held callback on the UI thread. An optional
 * progress bar is shown before the request and hidden afterwards. The list stays null when the URL
 * is empty, or when the request or parsing fails.
 */
package com.fenlara.lib.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.data.AvailableItem;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.xml.sax.SAXException;

public class RetrieveAvailabilityInfoTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = RetrieveAvailabilityInfoTask.class.getSimpleName();
    private final String availabilityUrl;
    private final WeakReference<AvailabilityInfoCallback> availabilityInfoObWeakref;
    private List<AvailableItem> availableItemList;
    private final ProgressBar progressBar;
	private Request request;
	private String response;

	public RetrieveAvailabilityInfoTask(@NonNull String url, @NonNull AvailabilityInfoCallback callback, @Nullable ProgressBar progressBar) {
		availabilityUrl = url;
		// Held weakly, so a collected callback receives nothing, but the progress bar is still
		// hidden.
		availabilityInfoObWeakref = new WeakReference<>(callback);
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// An empty URL skips the request, so the callback gets a null list.
		if (!TextUtils.isEmpty(availabilityUrl)) {
			request = new Request.Builder().get().url(availabilityUrl).build();
			Call client = new OkHttpClient().newCall(request);
			response = null;
			try {
				// The whole body is read into memory as a string before parsing. Any IOException
				// leaves availableItemList null.
				response = client.execute().body().string();
				availableItemList = new AvailableItem.XMLBuilder(new StringReader(response)).build();
			} catch (IOException e) {
				M2ALog.w(TAG, Log.getStackTraceString(e));
			} catch (ParserConfigurationException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			} catch (SAXException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		AvailabilityInfoCallback observer = availabilityInfoObWeakref.get();
        if (observer != null) {
            // A null list here means no URL, a network failure or a parse failure; an empty list
            // means a parsed response with no items.
            observer.refreshAvailabilityInfoCallback(availableItemList);
        }
	    // The bar is hidden with INVISIBLE, so its layout space stays reserved.
	    if (this.progressBar != null)
	        progressBar.setVisibility(View.INVISIBLE);
    }

	public static void execute(@NonNull String url, @NonNull AvailabilityInfoCallback callback, @Nullable ProgressBar progressBar) {
		new RetrieveAvailabilityInfoTask(url, callback, progressBar).execute();
	}

	public interface AvailabilityInfoCallback {
		 void refreshAvailabilityInfoCallback(List<AvailableItem> availabilityInfo);
	 }
}
