/*
 * Fetches a JSON feed of messages in the background, saves the entries newer than the latest
 * stored message into the local database, and marks new messages in the "messagePreferences"
 * store. doInBackground calls loadStringFromUrl, which asks checkNewJson whether to read the body
 * by comparing the server's Last-Modified header with the stored one. checkNewJson leaves a
 * changed header in the lastModified field, and doInBackground saves it only after the entries are
 * processed. onPostExecute then sets the newMessages flag and always notifies the listener.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download the messages from the server
 */

public class MessagesCheckTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = MessagesCheckTask.class.getName();

    private Context context;

    /**
     * Called once per run from onPostExecute, whatever the outcome.
     */
    private MessageListener listener;

    // The Last-Modified of the body being read, stored only once that body has been parsed.
    private String lastModified;

    public MessagesCheckTask(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Uses urls[0] as the feed address. Returns true once any entry is newer, even if a later step
     * throws. Being offline, an empty body or an immediate parse failure gives false.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        boolean updated = false;
        if (NetworkHelper.isOnline()){
            String urlString = urls[0];
            String raw = loadStringFromUrl(urlString);
            // An empty string means the request failed or the content was unchanged, so no parsing
            // is tried.
            if (! raw.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(raw);
                    JSONArray jmessages = json.getJSONArray("entry");

                    DataAdapter dbAdapter = DataAdapter.getInstance(context);
                    // Read once before the loop, so entries inserted during this run do not move
                    // the threshold.
                    String maxUpdateDate = dbAdapter.getLastMessageDate();

                    for (int i = 0; i < jmessages.length(); ++i) {
                        Message msg = new Message(jmessages.getJSONObject(i));
                        if (msg.isNewer(maxUpdateDate)) {
                            // a newer message counts as an update even if saving it fails
                            updated = true;
                            dbAdapter.insertMessage(msg);
                        }
                    }
                    // Reached only when every entry was handled without exception, so a failed run
                    // keeps the old value and the next run reads the body again.
                    if (lastModified != null) {
                        SharedPreferences settings = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
                        settings.edit().putString("lastModified", lastModified).commit();
                    }
                } catch (Exception e) {
                    M2ALog.e(TAG, "Problems parsing json or saving data: " + e.getMessage());
                }
            }
        }
        return updated;
    }

    /**
     * Runs on the main thread with the result of doInBackground; this is the only place the
     * newMessages flag is set.
     */
    @Override
    protected void onPostExecute(Boolean updateSet) {
        if (updateSet) {
            SharedPreferences settings = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
            settings.edit().putBoolean("newMessages", true).commit();
        }
        listener.onMessagesChecked();
    }

    /**
     * Joins the body's lines without separators. Returns an empty string when the body was skipped
     * or any step threw.
     */
    private String loadStringFromUrl(String urlString) {
        StringBuilder catStringBuilder = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/vnd.map2app.mobile+json");
            // Sends the default locale as a language tag, e.g. en_US becomes en-US.
            conn.setRequestProperty("Accept-Language", Locale.getDefault().toString().replace('_','-'));
            // Reading the header makes the request; if checkNewJson reports unchanged content, the
            // body is never read.
            if (checkNewJson(conn.getHeaderField("Last-Modified"))) {
                InputStream jin = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(jin));
                String line;
                while((line = in.readLine()) != null) {
                    catStringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            M2ALog.e(TAG, "Problems requesting json to server: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return catStringBuilder.toString();
    }

    /**
     * Returns true when there is no header, nothing is stored yet, or the header differs from the
     * stored one; in the last two cases it also records the header for doInBackground.
     */
    private boolean checkNewJson(String lastModified) {
        if (lastModified == null) {
            return true;
        }
        SharedPreferences settings = context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
        String oldLastModified = settings.getString("lastModified", null);
        if ((oldLastModified != null) && lastModified.equals(oldLastModified)) {
            return false;
        } else {
            // The new value is stored by doInBackground once the body is read and parsed.
            this.lastModified = lastModified;
            return true;
        }
    }

    public interface MessageListener {
        void onMessagesChecked();
    }

}
