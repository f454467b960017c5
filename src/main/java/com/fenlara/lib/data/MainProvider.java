/*
 * Serves read-only search suggestions and single-item lookups to other components through a
 * ContentProvider backed by the DataAdapter singleton. onCreate reads the authority from a string
 * resource, builds the content URI, and only then builds the UriMatcher, because every pattern
 * depends on that authority. query sends suggestion URIs to getItemMatches and item/<key> URIs to
 * getBaseItem. Insert, delete and update always throw UnsupportedOperationException.
 */
package com.fenlara.lib.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fenlara.lib.R;
import com.fenlara.lib.storage.database.DataAdapter;

/**
 * General provider, that manages the search and gets the data in database  
 *
 */
public class MainProvider extends ContentProvider {

    /**
     * Both are null until onCreate runs, as they come from resources rather than constants.
     */
    public String AUTHORITY;
    public Uri CONTENT_URI;
    String TAG = "MainProvider";

    // UriMatcher stuff
    public static final int URI_FETCH_KEY = 1;
    public static final int URI_SEARCH_SUGGEST = 2;
    public static final int URI_SEARCH_SHORTCUT = 3;
    public static final int URI_FETCH_ONLINE_KEY = 4;

    public static final String LIST_MIME_TYPE = "vnd.android.cursor.dir/vnd.fenlara.list";
    public static final String ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.fenlara.item";

    private UriMatcher sURIMatcher;

    private UriMatcher buildUriMatcher() {
    	UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    	//Query query degli item
        matcher.addURI(AUTHORITY, "item/*", URI_FETCH_KEY);
        matcher.addURI(AUTHORITY, "onlinekey/*", URI_FETCH_ONLINE_KEY);
        //per la search 
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY , URI_SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", URI_SEARCH_SUGGEST);
        matcher.addURI(
                AUTHORITY, 
                SearchManager.SUGGEST_URI_PATH_SHORTCUT, URI_SEARCH_SHORTCUT);
        matcher.addURI(
                AUTHORITY, 
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", URI_SEARCH_SHORTCUT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
    	//prende l'authority dal resource
    	AUTHORITY = getAuthority(getContext());
    	CONTENT_URI = getContentUri(getContext());
        sURIMatcher = buildUriMatcher();
        return true;
    }

    /**
     * utilita statica per recuperare l'authority
     * @param context
     * @return
     */
    private static String getAuthority(Context context) {
        return context.getResources().getString(R.string.provider_name);
    }
    
    /**
     * Static so other components can build the URI from any Context without a provider instance;
     * the resource is read on every call.
     */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	DataAdapter dbA = DataAdapter.getInstance(getContext());
    	Cursor cursor = null;

        switch (sURIMatcher.match(uri)) {
            // Suggestion text comes from selectionArgs[0], not from the URI path; a null array
            // throws IllegalArgumentException.
            case URI_SEARCH_SUGGEST:
                String query = "";
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                query = selectionArgs[0];
                return getSuggestions(query);
                
            case URI_FETCH_KEY:
                cursor = dbA.getBaseItem(uri.getLastPathSegment());
                return cursor;
  
            // Shortcut and onlinekey URIs match in the UriMatcher but have no case here, so they
            // also reach this branch and throw.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor getSuggestions(String query) {

        // Lower-cased with the default locale before matching, so the query is sent to
        // getItemMatches in lower case.
        query = query.toLowerCase();
        // These are the columns the Android search framework reads from a suggestion cursor: row
        // id, two text lines and the intent data and data id.
        String[] columns = new String[] {
        		BaseColumns._ID,
        		SearchManager.SUGGEST_COLUMN_TEXT_1,
        		SearchManager.SUGGEST_COLUMN_TEXT_2,
        		SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID  
           };

        return DataAdapter.getInstance(getContext()).getItemMatches(query, columns);
    }

    @Override
    public String getType(Uri uri) {
        // Shortcut URIs get a MIME type here even though query does not serve them; onlinekey URIs
        // reach the default and throw.
        switch (sURIMatcher.match(uri)) {
            case URI_SEARCH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case URI_SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case URI_FETCH_KEY:
                return ITEM_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; writes go through the data classes' own insert methods
        // instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
