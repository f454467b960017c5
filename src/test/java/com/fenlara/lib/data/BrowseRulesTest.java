/*
 * Checks, under Robolectric, the data rules the browsing screens rest on. It covers how
 * BaseItemList orders items and which sort styles it offers per list type, and when DataAdapter
 * refetches a feed category and what it keeps afterwards. It also covers how Message compares
 * publish dates, how the availability XML builders turn elements into items, and what MainProvider
 * answers to search suggestions and to writes. Database tests first call emptyTables, which drops
 * and recreates the schema through DbHelper. They then insert rows directly and take the adapter
 * from DataAdapter.getInstance(app, true).
 */
package com.fenlara.lib.data;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fenlara.lib.R;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.m2acore.helpers.LocationHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the browsing screens rest on: list sorting and its offered styles, feed expiry,
 * message dates, the availability reply and the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Test
    public void listsSortByPositionNameFavouritesAndDistance() {
        Application app = RuntimeEnvironment.getApplication();
        // SORT_DISTANCE measures from the location set globally through LocationHelper. From this
        // point in central Rome the Colosseum is about 1.1 km away and the Vatican about 3 km,
        // which fixes their order below.
        Location here = new Location("test");
        here.setLatitude(41.90);
        here.setLongitude(12.49);
        LocationHelper.setLocation(here);
        // The positions 1, 2 and 3 give the SORT_POSITION order Aventine, Vatican, Colosseum.
        // Aventine's 0,0 coordinates stand for an item without a place.
        BaseItemList list = new BaseItemList(Arrays.asList(
                item("Vatican", 2, true, 41.9065, 12.4536),
                item("Colosseum", 3, false, 41.8902, 12.4922),
                item("Aventine", 1, false, 0, 0)));

        list.sort(app, BaseItemList.SORT_POSITION);
        assertEquals(Arrays.asList("Aventine", "Vatican", "Colosseum"), titles(list));
        list.sort(app, BaseItemList.SORT_NAME);
        assertEquals(Arrays.asList("Aventine", "Colosseum", "Vatican"), titles(list));
        // Only Vatican is a favourite, so only the head of the list is checked; the order of the
        // other two is not part of the rule.
        list.sort(app, BaseItemList.SORT_FAVES);
        assertEquals("Vatican", list.get(0).title);
        list.sort(app, BaseItemList.SORT_DISTANCE);
        // the item without a place goes last
        assertEquals(Arrays.asList("Colosseum", "Vatican", "Aventine"), titles(list));
    }

    @Test
    public void sortStylesFollowTheListType() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected maps are keyed by the same resource labels the app shows, so a changed
        // label string does not break the test.
        String position = app.getString(R.string.sort_position);
        String name = app.getString(R.string.sort_name);
        String faves = app.getString(R.string.sort_stars);
        String distance = app.getString(R.string.sort_distance);

        // Map equality ignores order. Categories and feed lists offer only position and name; item
        // lists add favourites; POI lists add distance as well.
        assertEquals(styles(position, BaseItemList.SORT_POSITION, name, BaseItemList.SORT_NAME),
                BaseItemList.getAvailableSortStyles(app, BaseItem.TYPE_CATEGORY));
        assertEquals(styles(position, BaseItemList.SORT_POSITION, name, BaseItemList.SORT_NAME),
                BaseItemList.getAvailableSortStyles(app, BaseItem.TYPE_RSSLIST));
        assertEquals(styles(position, BaseItemList.SORT_POSITION, name, BaseItemList.SORT_NAME, faves, BaseItemList.SORT_FAVES),
                BaseItemList.getAvailableSortStyles(app, BaseItem.TYPE_ITEMLIST));
        assertEquals(styles(position, BaseItemList.SORT_POSITION, name, BaseItemList.SORT_NAME, faves, BaseItemList.SORT_FAVES, distance, BaseItemList.SORT_DISTANCE),
                BaseItemList.getAvailableSortStyles(app, BaseItem.TYPE_POILIST));
    }

    @Test
    public void feedEntriesAreReplacedOnlyOnceExpiredAndAFailedFeedIsAnError() throws Exception {
        // The feed address on the next lines relies on this server answering on port 8765 with a
        // feed of three entries.
        AppStarter.ensureContentServer();
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = emptyTables(app);
        Category news = category("news", "http://127.0.0.1:8765/rss.json");
        news.insert(db);
        BaseItem stored = item("Stored entry", 1, false, 0, 0);
        stored.parent = "news";
        stored.insert(db);
        DataAdapter data = DataAdapter.getInstance(app, true);

        // An end date a minute ahead means the cache is still valid, so getRssList must return the
        // stored row without fetching.
        news.endDate = new Date(System.currentTimeMillis() + 60000);
        assertEquals(Arrays.asList("Stored entry"), titles(data.getRssList(news)));

        // An end date a second in the past forces a fetch, and the fetched entries must replace
        // the stored one rather than be added to it.
        news.endDate = new Date(System.currentTimeMillis() - 1000);
        BaseItemList fetched = data.getRssList(news);
        assertEquals(3, fetched.size());
        assertFalse(titles(fetched).contains("Stored entry"));
        // the reply's max-age sets the next expiry
        assertTrue(news.endDate.after(new Date()));

        // The test expects fetching from this address to fail, and getRssList to report that
        // through the list's error flag instead of throwing.
        Category dead = category("dead", "http://127.0.0.1:9/rss.json");
        dead.insert(db);
        assertTrue(data.getRssList(dead).error);
    }

    @Test
    public void aMessageIsNewerOnlyThanAnEarlierStoredDate() throws Exception {
        Message message = new Message(new org.json.JSONObject(
                "{\"type\":\"info\",\"title\":\"t\",\"published\":\"2024-05-02T09:30:00.000Z\"}"));
        // The published date is read back through getPublishedString, so the equality case below
        // compares it in the message's own string form.
        String published = message.getPublishedString();

        // An empty stored date counts as older than any dated message; a stored date equal to or
        // later than the published one does not count as older.
        assertTrue(message.isNewer(""));
        assertTrue(message.isNewer("2024-04-30T00:00:00"));
        assertFalse(message.isNewer(published));
        assertFalse(message.isNewer("2024-06-01T00:00:00"));
        // an entry without a date is not taken as new
        assertFalse(new Message(new org.json.JSONObject("{\"type\":\"info\",\"title\":\"t\"}")).isNewer(""));
    }

    @Test
    public void aRefreshedFeedKeepsItsDepthAndItineraryAndReadsMaxAgeAfterOtherDirectives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = emptyTables(app);
        // Port 0 lets the system pick a free loopback port, which is read back when the feed URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed.json", exchange -> {
            // max-age comes after another directive here, so the refresh must find it anywhere in
            // the Cache-Control list.
            exchange.getResponseHeaders().set("Cache-Control", "public, max-age=600");
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            // An empty entry array keeps the refresh about expiry, depth and itinerary rather than
            // about the content.
            byte[] body = "{\"entry\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Category news = category("news", "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.json");
            // Depth 0 and an itinerary are set before the insert, so the refresh must carry them
            // over instead of resetting them.
            news.depth = 0;
            news.itinerary = "route1";
            news.insert(db);
            DataAdapter data = DataAdapter.getInstance(app, true);
            Category stored = data.getCategory("news");
            assertEquals("route1", stored.itinerary);

            data.getRssList(stored);
            // With max-age=600 the new end date lies about 600 s ahead; requiring more than 500 s
            // leaves room for the time the request takes.
            assertTrue(stored.endDate.getTime() > System.currentTimeMillis() + 500000);
            // The depth is read straight from lookuptable, so it is checked as stored rather than
            // as held in the object.
            assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT depth FROM lookuptable WHERE key='news'", null));
            assertEquals("route1", data.getCategory("news").itinerary);
        } finally {
            // Stopping with a delay of 0 ends the server at once, even when an assertion has
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void theAvailabilityReplyGivesEachFacilitysIdAndState() throws Exception {
        // The reply holds one impianto and one pista, each with an id, an agg time and a stato
        // code.
        String xml = "<disponibilita><impianti><impianto><id>101</id><agg>01/06/2024 10:00</agg><stato>1</stato></impianto></impianti>"
                + "<piste><pista><id>7</id><agg>01/06/2024 10:05</agg><stato>3</stato></pista></piste></disponibilita>";
        // The combined builder returns items in document order and sets actualType from the
        // section each one came from.
        List<AvailableItem> items = new AvailableItem.XMLBuilder(new StringReader(xml)).build();

        assertEquals(2, items.size());
        assertEquals("101", items.get(0).id);
        assertEquals(AvailableItem.TYPE.impianti, items.get(0).actualType);
        // The test fixes the mapping of stato 1 to OPEN and of 3 to BUSY; agg is kept as the raw
        // text.
        assertEquals(com.fenlara.lib.widget.AvailableView.AVAILABILITY_STATUS.OPEN, items.get(0).availabilityStatus);
        assertEquals("7", items.get(1).id);
        assertEquals(AvailableItem.TYPE.piste, items.get(1).actualType);
        assertEquals(com.fenlara.lib.widget.AvailableView.AVAILABILITY_STATUS.BUSY, items.get(1).availabilityStatus);
        assertEquals("01/06/2024 10:05", items.get(1).agg);

        // each kind's own builder reads a reply of its kind into its own items
        List<AvailableImpiantiItem> impianti = new AvailableImpiantiItem.XMLBuilder(new StringReader(
                "<impianti><impianto><id>101</id><stato>1</stato></impianto></impianti>")).build();
        assertEquals("101", impianti.get(0).id);
        List<AvailablePistaItem> piste = new AvailablePistaItem.XMLBuilder(new StringReader(
                "<piste><pista><id>7</id><stato>3</stato></pista></piste>")).build();
        // The pista builder keeps stato as the raw string, without mapping it to a status.
        assertEquals("3", piste.get(0).stato);
    }

    @Test
    public void theProviderSuggestsTitlesWithSearchColumnsAndRefusesWrites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = emptyTables(app);
        // The key is set explicitly because the suggestion's intent data and id must lead back to
        // item/colosseum, and the summary becomes the second suggestion line.
        BaseItem colosseum = item("Colosseum", 1, false, 41.89, 12.49);
        colosseum.key = "colosseum";
        colosseum.summary = "The largest amphitheatre";
        colosseum.insert(db);
        // "Vatican Museums" does not contain "Col", so exactly one suggestion is expected.
        item("Vatican Museums", 2, false, 0, 0).insert(db);
        DataAdapter.getInstance(app, true);
        String authority = app.getString(R.string.provider_name);
        // The provider is registered under the authority from resources, which is the same one the
        // URIs below are built from.
        Robolectric.setupContentProvider(MainProvider.class, authority);
        Uri suggest = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

        // The typed text reaches the provider as the single selection argument.
        Cursor cursor = app.getContentResolver().query(suggest, null, " ?", new String[]{"Col"}, null);
        assertNotNull(cursor);
        // The indexes 1 to 4 used below depend on this column order.
        assertArrayEquals(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID}, cursor.getColumnNames());
        assertEquals(1, cursor.getCount());
        assertEquals("Colosseum", cursor.getString(1));
        assertEquals("The largest amphitheatre", cursor.getString(2));
        // the search dialog appends the id to the data, giving the item/<key> lookup
        Uri picked = Uri.withAppendedPath(Uri.parse(cursor.getString(3)), cursor.getString(4));
        // Querying the composed URI must return a cursor that BaseItem can read the item from.
        Cursor item = app.getContentResolver().query(picked, null, null, null, null);
        assertEquals("Colosseum", new BaseItem(item).title);

        Uri itemUri = Uri.parse("content://" + authority + "/item/colosseum");
        // Each write must throw UnsupportedOperationException; fail only runs if the call returns
        // normally.
        try {
            app.getContentResolver().insert(itemUri, new ContentValues());
            fail("insert accepted");
        } catch (UnsupportedOperationException refused) {
        }
        try {
            app.getContentResolver().update(itemUri, new ContentValues(), null, null);
            fail("update accepted");
        } catch (UnsupportedOperationException refused) {
        }
        try {
            app.getContentResolver().delete(itemUri, null, null);
            fail("delete accepted");
        } catch (UnsupportedOperationException refused) {
        }
    }

    /**
     * Drops and recreates every table, so each test starts without rows left by earlier tests.
     */
    private static SQLiteDatabase emptyTables(Application app) throws Exception {
        DbHelper helper = new DbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.dropAndCreate(db);
        return db;
    }

    /**
     * Every category built here is a feed list whose title equals its key.
     */
    private static Category category(String key, String url) {
        Category category = new Category();
        category.key = key;
        category.title = key;
        category.type = BaseItem.TYPE_RSSLIST;
        category.url = url;
        return category;
    }

    /**
     * The key comes from the title lowercased with spaces made underscores, for example "Vatican
     * Museums" becomes "vatican_museums".
     */
    private static BaseItem item(String title, int position, boolean fave, double lat, double lng) {
        BaseItem item = new BaseItem();
        item.key = title.toLowerCase().replace(' ', '_');
        item.title = title;
        item.type = BaseItem.TYPE_POI;
        item.position = position;
        item.isfave = fave;
        item.latitude = lat;
        item.longitude = lng;
        return item;
    }

    private static List<String> titles(BaseItemList list) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : list) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * The arguments alternate label, sort constant; for example ("Name", 1) gives the map
     * {Name=1}.
     */
    private static Map<String, Integer> styles(Object... pairs) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (Integer) pairs[i + 1]);
        }
        return map;
    }
}
