/*
 * Tests the first-run import of the shipped data into the app's SQLite database, when a later
 * start runs it again, and what a skipped import leaves behind. Two tests drive a real start:
 * AppStarter launches the splash, grants its permissions and waits for the handover to
 * MainActivity. The test then queries the tables directly. The skip test runs ConfigurationProcess
 * with a progress delegate that presses skip as soon as it can, and another test changes the
 * locale, the skipped flag and the stored build stamp to see which of them make
 * hasToRunInitializzation true. All tests share the application context and the JVM-wide default
 * locale.
 */
package com.fenlara.lib.tasks;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run import of the shipped xmldata, when it runs again, and its skip.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupImportTest {

    /**
     * Every DbHelper built on this context opens the same database, so a helper made after a start
     * sees what that start stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Locale.setDefault is JVM-wide, so a failure part-way through the locale test would otherwise
     * leave Italian or French set for later tests.
     */
    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void firstStartImportsShippedDataAndSecondStartKeepsIt() throws Exception {
        // The splash hands over only after the import, so the tables are filled once this returns.
        startUntilMainScreen();

        DbHelper helper = new DbHelper(app);
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(8, count(db, "SELECT count(*) FROM category"));
        // feed entries (when the content server runs) are stored under "news" as well
        assertEquals(10, count(db, "SELECT count(*) FROM item i, lookuptable l WHERE i.key = l.key AND l.parentkey != 'news'"));
        // lookuptable is queried with MATCH, the full-text operator, so a multi-character key such
        // as colosseum is quoted as a phrase in the next query.
        assertEquals(4, count(db, "SELECT count(*) FROM lookuptable WHERE parentkey MATCH 'museums'"));
        assertEquals("Colosseum", DatabaseUtils.stringForQuery(db,
                "SELECT title FROM lookuptable WHERE key MATCH '\"colosseum\"'", null));
        assertEquals(3, count(db, "SELECT count(*) FROM media WHERE key='colosseum'"));
        // The only audio row, whose URL points at the test content server.
        assertEquals("http://127.0.0.1:8765/audio/colosseum_guide.mp3", DatabaseUtils.stringForQuery(db,
                "SELECT url FROM media WHERE type='audio'", null));
        assertEquals(1, count(db, "SELECT count(*) FROM itinerary WHERE parentkey='museums'"));
        assertEquals(7, count(db, "SELECT count(*) FROM itinerary_points"));
        // A completed start finalises the setup, so no further run is due.
        assertFalse(helper.hasToRunInitializzation());

        // A second start must leave the stored content alone.
        db.execSQL("UPDATE lookuptable SET title='kept' WHERE key='root'");
        // If this start imported again, it would write the shipped title back over the edited root
        // row.
        startUntilMainScreen();
        assertEquals("kept", DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                "SELECT title FROM lookuptable WHERE key='root'", null));
    }

    @Test
    public void skippingEndsTheImportWithoutFinalisingIt() {
        // The splash is only the host here: its permission prompt is left unanswered.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The overridden method clicks the skip listener right after the button is enabled, so the
        // import stops at the first point where skipping is offered.
        ConfigurationProgressUpdateDelegate skipAtOnce = new ConfigurationProgressUpdateDelegate(
                splash.findViewById(R.id.tv_splash_progress_description), splash.progress,
                splash.findViewById(R.id.bt_splash_progress_acconline)) {
            @Override
            public void enableSkipButtonFromThread(View.OnClickListener listener) {
                super.enableSkipButtonFromThread(listener);
                // the user taps skip as soon as it is offered
                listener.onClick(null);
            }
        };
        // Set by the completion callback given to ConfigurationProcess; read by the polling loop
        // below.
        AtomicBoolean done = new AtomicBoolean();
        new ConfigurationProcess(splash, skipAtOnce, () -> done.set(true)).execute();
        // Waits up to 60 seconds of wall time, running the main looper's due tasks and yielding so
        // the process's background work can move on.
        long end = System.currentTimeMillis() + 60000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertTrue(done.get());
        DbHelper helper;
        // The DbHelper constructor declares IOException and this test method declares no throws,
        // so the exception is turned into a test failure.
        try {
            helper = new DbHelper(app);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The categories are stored before skipping ends the import: the same 8 as a full run.
        assertEquals(8, count(helper.getReadableDatabase(), "SELECT count(*) FROM category"));
        // The skipped run is not finalised, so initialisation is still due at the next start.
        assertTrue(helper.hasToRunInitializzation());
    }

    @Test
    public void initialisationRunsOnNewStampLanguageChangeOrSkippedRun() throws Exception {
        // Before finalizeSetup has run, initialisation is due.
        DbHelper helper = new DbHelper(app);
        assertTrue(helper.hasToRunInitializzation());
        helper.finalizeSetup();
        assertFalse(helper.hasToRunInitializzation());

        // Italian differs from the language stored by finalizeSetup, so a run is due.
        Locale.setDefault(Locale.ITALIAN);
        assertTrue(helper.hasToRunInitializzation());
        // an unsupported language falls back to the default one already stored
        Locale.setDefault(Locale.FRENCH);
        assertFalse(helper.hasToRunInitializzation());
        Locale.setDefault(Locale.US);

        // The skipped flag alone makes a run due; it is cleared again so only the stamp differs in
        // the next check.
        M2APreferenceHelper.saveInitializationAsSkipped(app, true);
        assertTrue(helper.hasToRunInitializzation());
        M2APreferenceHelper.saveInitializationAsSkipped(app, false);

        // Stores a stamp one below the shipped resource, written as text into prefs.txtValue. For
        // example, a shipped value of 5 stores "4", and the older stored stamp makes a run due.
        int shipped = app.getResources().getInteger(R.integer.tsamp_database);
        helper.getWritableDatabase().execSQL("UPDATE prefs SET txtValue=? WHERE name='buildtstamp'",
                new Object[]{String.valueOf(shipped - 1)});
        assertTrue(helper.hasToRunInitializzation());
    }

    /**
     * The first argument is the list type and the second the item type. With no list type, item
     * types 0 to 3 give POI, event, story and link, and "4" gives 0. "folder" gives category. List
     * type 0 gives an RSS list with item type 1 and a POI list with item type 0. List types 1, 2
     * and 3 give event, item and mixed lists, and an unknown list type such as 7 gives 0.
     */
    @Test
    public void compactTypeMapsListtypeAndType() {
        assertEquals(BaseItem.TYPE_POI, FixedXMLProperties.compactType(null, "0"));
        assertEquals(BaseItem.TYPE_EVENT, FixedXMLProperties.compactType(null, "1"));
        assertEquals(BaseItem.TYPE_STORY, FixedXMLProperties.compactType(null, "2"));
        assertEquals(BaseItem.TYPE_LINK, FixedXMLProperties.compactType(null, "3"));
        assertEquals(0, FixedXMLProperties.compactType(null, "4"));
        assertEquals(BaseItem.TYPE_CATEGORY, FixedXMLProperties.compactType("folder", null));
        assertEquals(BaseItem.TYPE_RSSLIST, FixedXMLProperties.compactType("0", "1"));
        assertEquals(BaseItem.TYPE_POILIST, FixedXMLProperties.compactType("0", "0"));
        assertEquals(BaseItem.TYPE_EVENTLIST, FixedXMLProperties.compactType("1", "0"));
        assertEquals(BaseItem.TYPE_ITEMLIST, FixedXMLProperties.compactType("2", null));
        assertEquals(BaseItem.TYPE_MIXEDLIST, FixedXMLProperties.compactType("3", "0"));
        assertEquals(0, FixedXMLProperties.compactType("7", "0"));
    }

    /** Starts from the launcher and lets the splash finish: it hands over to MainActivity. */
    private static void startUntilMainScreen() {
        // launchSplash also starts the shared content server and answers the permission prompt as
        // granted.
        SplashScreen splash = AppStarter.launchSplash().get();
        Intent next = AppStarter.waitForNextActivity(splash);
        // The splash must hand over to MainActivity, not to another screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Reads the first column of the first row; every query here is a single count(*).
     */
    private static long count(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }
}
