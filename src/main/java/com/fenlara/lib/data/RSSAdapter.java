/*
 * Refreshes a feed category from a JSON feed only when its stored expiry has passed. It fetches
 * over HTTP, reads the expiry from the Last-Modified and Cache-Control headers, replaces the
 * category's items in the database, and saves the new dates and list type. Any failure returns an
 * empty RssReply, and then the category is left as it was.
 */
package com.fenlara.lib.data;

import android.database.sqlite.SQLiteDatabase;

import com.fenlara.lib.storage.database.DbAdapter;
import com.fenlara.lib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RSSAdapter {

    public static void refreshIfNeeded(Category cat, SQLiteDatabase db) {
        Date endDate = cat.endDate;
        Date now = new Date();
        // Only RSS types are handled. A null endDate, or one at or before now, counts as expired.
        if (BaseItem.isRss(cat.type) && (endDate == null || !endDate.after(now))) {
            RssReply reply = getRss(cat.url);
            // A null list means the fetch failed, so the dates stay unchanged and the next call
            // tries again.
            if (reply.list != null) {
                updateItems(cat.key, reply.list, db);
                cat.startDate = (reply.lastModified != null) ? reply.lastModified : now;
                // Without an expiry header, endDate becomes now, so the very next call counts the
                // category as expired and fetches again.
                cat.endDate = (reply.expire != null) ? reply.expire : now;
                if (reply.list.hasPoi()) {
                    cat.type = BaseItem.TYPE_GEORSSLIST;
                } else {
                    cat.type = BaseItem.TYPE_RSSLIST;
                }
                // The type and dates are only written back to the database here, after the items
                // have been replaced.
                cat.update(db);
            }
        }
    }


    private static final String TAG = "RSSAdapter";

    /**
     * Only HTTP 200 yields a list. Other codes, and every exception (including bad JSON and a bad
     * max-age number), give a reply whose list is null. Only a connect timeout is set.
     */
    private static RssReply getRss(String url) {
        HttpURLConnection connection = null;
        RssReply result;
        try {

            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "HTTP" + responseCode + " " + url);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Date lastModified = getLastModified(connection);
                Date exp = getExpire(connection);
                BaseItemList list = getItemList(connection);
                result = new RssReply(lastModified, exp, list);
            } else {
                result = new RssReply();
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not get JSON feed: " + e.getMessage());
            result = new RssReply();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static void updateItems(String key, BaseItemList poiList, SQLiteDatabase db) {

        // This replaces the items rather than merging them: old rows for the key are cleared
        // first, then each new item is tied to the key through parent and inserted.
        DbAdapter.emptyRssCategory(key, db);

        for (BaseItem poi : poiList) {
            poi.parent = key;
            poi.insert(db);
        }

    }

    private static BaseItemList getItemList(HttpURLConnection connection) throws IOException, JSONException {
        // The array serves only to size the BufferedReader to 2048 chars.
        final char[] buffer = new char[2048];
        final StringBuilder builder = new StringBuilder();
        final InputStream is = connection.getInputStream();
        final InputStreamReader reader = new InputStreamReader(is);
        final BufferedReader r = new BufferedReader(reader, buffer.length);
        String line;
        while ((line = r.readLine()) != null) {
            // Lines are joined without their line breaks. JSON treats those only as whitespace, so
            // parsing is unaffected.
            builder.append(line);
        }
        JSONObject root = new JSONObject(builder.toString());
        return new BaseItemList(root);
    }

    static final String CacheControl = "Cache-Control";
    static final String LastModified = "Last-Modified";

    private static Date getLastModified(HttpURLConnection connection) {
        // HttpURLConnection returns 0 when the header is missing, which gives null here.
        long lastModified = connection.getLastModified();
        return (lastModified != 0) ? new Date(lastModified) : null;
    }

    private static Date getExpire(HttpURLConnection connection) {
        // Expiry is Last-Modified plus max-age seconds. For example, Last-Modified 12:00:00 with
        // "no-cache, max-age=600" gives 12:10:00. Without a match, expiry equals Last-Modified;
        // without Last-Modified, max-age counts from now.
        Date expire = getLastModified(connection);

        String cacheSetting = connection.getHeaderField(CacheControl);
        // Spaces may follow a comma, as in "public, max-age=600".
        if (cacheSetting != null && cacheSetting.matches("^(.+,\\s*)*max-age=[0-9]+(,.+)*$")) {
            // The 8 skips the length of "max-age=". For "max-age=600, public", index1 is 8, index2
            // is 11, and maxAge is "600".
            int index1 = cacheSetting.indexOf("max-age=") + 8;
            int index2 = cacheSetting.indexOf(",", index1);
            String maxAge = (index2 > 0)
                    ? cacheSetting.substring(index1, index2)
                    : cacheSetting.substring(index1);
            // The 1000L keeps the multiplication in long. A number too large for int makes
            // parseInt throw, and getRss turns that into an empty reply.
            long value = ((expire != null) ? expire.getTime() : System.currentTimeMillis()) + Integer.parseInt(maxAge) * 1000L;
            expire = new Date(value);
        }
        return expire;
    }


    /**
     * An immutable result. The no-argument form marks a failed fetch through its null list.
     */
    static class RssReply {

        public final Date expire;
        public final Date lastModified;
        public final BaseItemList list;

        public RssReply() {
            expire = null;
            lastModified = null;
            list = null;
        }

        public RssReply(Date lastModified, Date expire, final BaseItemList list) {
            this.lastModified = lastModified;
            this.expire = expire;
            this.list = list;
        }

    }

}
