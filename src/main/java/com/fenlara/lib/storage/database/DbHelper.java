/*
 * Manages the app's SQLite database: a prefs key/value table created once in onCreate, plus
 * content tables that every rebuild drops and recreates. Callers drive a rebuild in a fixed order.
 * First, hasToRunInitializzation compares the stored build timestamp and language with the current
 * resources and locale. Next, initialSetup saves the favourite keys and empties the content
 * tables. The caller then stores the new content and passes the saved keys to restoreFaves, and
 * finalizeSetup records the language and timestamp so the timestamp check no longer triggers.
 * Queries go through select, which places the cursor on its first row and returns null on SQL
 * errors.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    /**
     * Version passed to SQLiteOpenHelper by the one-argument constructor; onUpgrade only logs, so
     * raising it leaves existing tables as they are.
     */
    private static final int MASTER_DATABASE_VERSION = 1;

    /**
     * Full-text (fts3) table with one row per content entry; backupFaves and restoreFaves read and
     * set its isfave column by key, and DbQuery searches its title and summary.
     */
    public static final String CREATE_LOOK_VIRTUAL_TABLE_SQL = "CREATE VIRTUAL TABLE lookuptable USING fts3(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, parentkey TEXT, depth INTEGER, title TEXT, externalId INTEGER, type INTEGER, style TEXT, summary TEXT, position INTEGER, iconSquare TEXT, iconMap TEXT, iconFull TEXT, latitude INTEGER, longitude INTEGER, altitude INTEGER, nimages INTEGER, naudios INTEGER, nvideos INTEGER, startdate TEXT, enddate TEXT, expiration TEXT, rating INTEGER, augmentedReality INTEGER, availabilityStatus INTEGER, isfave INTEGER); ";

    public static final String CREATE_CATEGORY_TABLE_SQL = String.format("CREATE TABLE %s(key TEXT PRIMARY KEY, url TEXT, banner TEXT, description TEXT, availability TEXT, itinerary TEXT);", "category");

    public static final String CREATE_ITINERARY_TABLE_SQL = String.format("CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentkey TEXT, color INTEGER, alpha INTEGER, thickness INTEGER);", "itinerary");

    public static final String CREATE_ITEM_TABLE_SQL = String.format("CREATE TABLE %s(key TEXT PRIMARY KEY, description TEXT, banner TEXT, email TEXT, telephone TEXT, price TEXT, hours TEXT, url TEXT, street TEXT, city TEXT, country TEXT, zipcode TEXT, more TEXT, bookingLink TEXT); ", "item");

    /**
     * Names of rows in the prefs table: the build timestamp taken from R.integer.tsamp_database,
     * and the language the content was built for.
     */
    private static final String PREF_TSTAMP = "buildtstamp";
    protected static final String PREF_CLANG = "currentlang";
    private static final String TABLE_PREFS = "prefs";
    private static final String MASTER_DATABASE_NAME = "fenlara.db";
    private Context context;

    public DbHelper(Context context) throws IOException {
        super(context, MASTER_DATABASE_NAME, null, MASTER_DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opens another database file and version with the same prefs handling.
     */
    public DbHelper(Context context, String name, int version) throws IOException {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Only prefs is created here, and dropAndCreate never drops it, so the stored timestamp and
     * language survive every rebuild.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PREFS + "(name TEXT PRIMARY KEY, txtValue TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        M2ALog.d(TAG, "On upgrade");
    }

    /**
     * Starts a rebuild. A stored timestamp other than 0 means an earlier build exists, so its
     * favourite keys are read before dropAndCreate wipes lookuptable. Returns null on a first run
     * or when the stored value is not a number; otherwise it returns the saved keys, possibly
     * empty.
     */
    public List<String> initialSetup() {
        SQLiteDatabase db = this.getWritableDatabase();

        int previous = 0;
        List<String> previousFaves = null;
        try {
            previous = Integer.parseInt(getPref(PREF_TSTAMP, "0"));
        } catch (NumberFormatException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));

        }
        if (previous != 0) {
            //restoring faves
            previousFaves = backupFaves();
        }
        dropAndCreate(db);
        // The tables are empty now: the caller restores the favourites once the items are stored.
        return previousFaves;
    }

    /**
     * Call after the new content is stored: writing the current language and resource timestamp
     * makes the checks in hasToRunInitializzation match, so the same build is not repeated.
     * releaseMemory then asks SQLite to free unused cache memory.
     */
    public void finalizeSetup() {
        this.setPref(PREF_CLANG, getDbLang());
        this.setPref(PREF_TSTAMP, M2aApp.getInstance().getResources().getInteger(R.integer.tsamp_database) + "");
        SQLiteDatabase.releaseMemory();
        M2ALog.d(TAG, "DB setup complete");
    }

    private String getCurrentLang() {
        return this.getPref(PREF_CLANG, "");
    }

    /**
     * Maps the device language through LocaleHelper and keeps it only if it appears in the
     * comma-separated supported_langs resource. Entries are compared case-insensitively and
     * without trimming; when there is no match, default_lang is used.
     */
    public String getDbLang() {

        String rightLang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
        Resources res = M2aApp.getInstance().getResources();
        String listOfSupportedLanguages = res.getString(R.string.supported_langs);
        String defaultLang = context.getResources().getString(R.string.default_lang);
        String[] langstovalidate = listOfSupportedLanguages.split(",");
        if (getIndexOfLangSupported(langstovalidate, rightLang) < 0) {
            rightLang = defaultLang;
        }
        return rightLang;
    }

    /**
     * Linear scan returning the position of the first case-insensitive match, or -1 when absent.
     */
    private static int getIndexOfLangSupported(String[] langstovalidate, String ml) {
        for (int countidx = 0; countidx < langstovalidate.length; countidx++) {
            if (langstovalidate[countidx].equalsIgnoreCase(ml)) {
                return countidx;
            }
        }
        return -1;
    }

    /**
     * A rebuild is due when the stored timestamp is older than the resource value, when the
     * language changed, or when the preference helper reports a skipped initialization. A missing
     * or unparsable stored value counts as 0, so any positive resource timestamp triggers a first
     * build.
     */
    public boolean hasToRunInitializzation() {
        int stored_db_ts = 0;
        int current_db_ts = M2aApp.getInstance().getResources().getInteger(R.integer.tsamp_database);
        try {
            stored_db_ts = Integer.parseInt(getPref(PREF_TSTAMP, "0"));
        } catch (NumberFormatException e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        boolean hasToInizialize = stored_db_ts < current_db_ts;
        hasToInizialize = hasToInizialize || isLangChanged();
        hasToInizialize = hasToInizialize || M2APreferenceHelper.isInitializationSkipped(M2aApp.getInstance());
        return hasToInizialize;
    }

    /**
     * True only when the device language differs from the built one and either the device language
     * is supported or the built one is not the default. Example: content was built for the default
     * and the device switches to an unsupported language; getDbLang would pick the default again,
     * so this returns false and no rebuild runs.
     */
    private boolean isLangChanged() {
        String rightLang = LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
        String currentLang = getCurrentLang();
        String defaultLang = M2aApp.getInstance().getResources().getString(R.string.default_lang);
        String listOfSupportedLanguages = context.getResources().getString(R.string.supported_langs);
        String[] languagesToValidate = listOfSupportedLanguages.split(",");
        M2ALog.d(TAG, String.format("currentLang: %s, rightLang %s, defaultLang %s", currentLang, rightLang, defaultLang));
        return isLangDifferentThanCurrent(rightLang, currentLang) && (isLangSupported(rightLang, languagesToValidate) || !isCurrentLangDefault(currentLang, defaultLang));
    }

    private boolean isCurrentLangDefault(String currentLang, String defaultLang) {
        return currentLang.equals(defaultLang);
    }

    private boolean isLangSupported(String rightLang, String[] langstovalidate) {
        return getIndexOfLangSupported(langstovalidate, rightLang) > -1;
    }

    private boolean isLangDifferentThanCurrent(String lang, String currentLang) {
        return !lang.equalsIgnoreCase(currentLang);
    }

    /**
     * Returns defval when the query failed (select gave null) or no row has this name; otherwise
     * it returns the stored text, closing the cursor on each path that has one.
     */
    protected String getPref(String key, String defval) {
        String sql = "SELECT txtValue FROM " + TABLE_PREFS + " WHERE name=?";
        Cursor cur = select(sql, new String[]{key});
        if (cur == null) {
            return defval;
        }
        if (cur.getCount() == 0) {
            cur.close();
            return defval;
        }
        cur.moveToFirst();
        String jString = cur.getString(cur.getColumnIndex("txtValue"));
        cur.close();
        return jString;
    }

    /**
     * INSERT OR REPLACE on the name primary key overwrites an existing value, so each name keeps
     * at most one row.
     */
    protected void setPref(String key, String value) {
        String sql = "INSERT OR REPLACE INTO " + TABLE_PREFS + " (name, txtValue) VALUES (?, ?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{key, value});
    }

    /**
     * @return the keys of the items marked as favourite
     */
    protected List<String> backupFaves() {
        List<String> faves = new LinkedList<String>();
        String sql = "SELECT key FROM lookuptable WHERE isfave=1";
        Cursor cur = select(sql);
        if (cur == null) {
            return faves;
        }
        // select has already moved to the first row, and on an empty result isAfterLast is true at
        // once, so the loop adds nothing.
        while (!cur.isAfterLast()) {
            String jString = cur.getString(cur.getColumnIndex("key"));
            faves.add(jString);
            cur.moveToNext();
        }
        cur.close();
        return faves;
    }

    /**
     * @param faves the keys of the items to mark as favourite
     */
    public void restoreFaves(List<String> faves) {
        // A null list (first run) and an empty list both leave the table untouched; the query
        // below needs at least one key.
        if (faves == null) {
            return;
        }
        if (faves.size() == 0) {
            return;
        }
        // Builds one UPDATE with an OR per key, each quoted through escapeQuotes. For keys a and
        // b'c the result is UPDATE lookuptable SET isfave=1 WHERE key='a' OR key='b''c'. Keys
        // missing from the new lookuptable match no row.
        Iterator<String> iter = faves.iterator();
        StringBuilder sb = new StringBuilder(256);
        sb.append("UPDATE ");
        sb.append("lookuptable");
        sb.append(" SET isfave=1 WHERE ");
        sb.append("key");
        sb.append("='");
        sb.append(escapeQuotes(iter.next()));
        sb.append("'");
        while (iter.hasNext()) {
            sb.append(" OR ");
            sb.append("key");
            sb.append("='");
            sb.append(escapeQuotes(iter.next()));
            sb.append("'");
        }
        String sql = sb.toString();
        com.fenlara.lib.util.Log.d(TAG, "Q: " + sql);
        // Must run after the new rows are inserted, because dropAndCreate left lookuptable empty.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected Cursor select(String sql) {
        return select(sql, null);
    }

    /**
     * Runs a raw query on the readable database and moves to the first row so callers can read it
     * at once. An SQLiteException, such as a missing table, is logged and yields null, so every
     * caller checks for null.
     */
    protected Cursor select(String sql, String[] selectionArgs) {
        Cursor rv;
        M2ALog.v(TAG, "Q: " + sql);
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            rv = db.rawQuery(sql, selectionArgs);
            if (rv != null) {
                rv.moveToFirst();
            }
        } catch (SQLiteException exc) {
            M2ALog.e(TAG, "Error executing query: " + exc.getMessage());
            rv = null;
        }
        return rv;
    }

    /**
     * Drops and recreates the content tables.
     */
    public void dropAndCreate(SQLiteDatabase db) {
        M2ALog.d(TAG, "Drop and create");

        // Each table is dropped before it is created, so a changed schema takes effect on every
        // rebuild and all previous rows are lost.
        dropAndCreateTable(db, buildDropSql("lookuptable"), CREATE_LOOK_VIRTUAL_TABLE_SQL);
        dropAndCreateTable(db, buildDropSql("item"), CREATE_ITEM_TABLE_SQL);
        dropAndCreateTable(db, buildDropSql("category"), CREATE_CATEGORY_TABLE_SQL);
        dropAndCreateTable(db, buildDropSql("itinerary"), CREATE_ITINERARY_TABLE_SQL);
        dropAndCreateTable(db, buildDropSql("itinerary_points"), "CREATE TABLE itinerary_points(key INTEGER, latitude INTEGER, altitude INTEGER, longitude INTEGER);");
        dropAndCreateTable(db, buildDropSql("media"), "CREATE TABLE media(key TEXT, caption TEXT, shortname TEXT, extension TEXT, type TEXT, contentType TEXT, source TEXT, thumb TEXT, duration INTEGER, url TEXT);");
        // messages uses IF NOT EXISTS and is never dropped, so its rows survive rebuilds.
        db.execSQL("CREATE TABLE if NOT EXISTS messages(type TEXT, title TEXT, published DATETIME, read BOOLEAN);");
    }

    @NonNull
    public static String buildDropSql(String tableName) {
        return String.format("DROP TABLE if EXISTS %s", tableName);
    }

    /**
     * The drop runs first; creating first would fail while the table still exists.
     */
    public static void dropAndCreateTable(@NonNull SQLiteDatabase db, @NonNull String dropQuery, @NonNull String createQuery) {
        db.execSQL(dropQuery);
        db.execSQL(createQuery);
    }

}
