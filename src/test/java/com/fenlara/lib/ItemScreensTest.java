/*
 * Drives the app's item, web, media and gallery screens under Robolectric and checks what each one
 * shows or starts. Most cases start the main screen through AppStarter, open rows by title with
 * the Screens helpers, and cast the returned activity to the screen type they expect. Others build
 * SquareItemTab or SquareWeb directly; their Resources answer layout_item_style_id with
 * itemGallerySquare, so the alternate layouts load from the same data. Started intents are read
 * back through nextStarted, which drains the application's queue, so each check sees only the
 * starts made since the previous drain. Media and speech cases set the static ShadowMediaPlayer
 * and ShadowTextToSpeech hooks before the app starts, so the players and engines it creates can be
 * captured.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.app.ImageGrid;
import com.fenlara.lib.app.ItemInfoActivity;
import com.fenlara.lib.app.ItemInfoNewActivity;
import com.fenlara.lib.app.WebViewActivity;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.imageutil.TouchImageViewLocal;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fenlara.lib.testing.Screens.openRow;
import static com.fenlara.lib.testing.Screens.rowTitles;
import static com.fenlara.lib.testing.Screens.settle;
import static com.fenlara.lib.testing.Screens.text;
import static com.fenlara.lib.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Item screens, favourites, media and web pages, each opened from a row or button of the started
 * app with the shipped data and the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {

    /**
     * Opens Museums, then Colosseum. The tab screen holds the title, while its current info child
     * shows the address and loads the description into a WebView as HTML data whose text must
     * begin with the configured header string.
     */
    @Test
    public void aPlaceOpensFromItsListWithTitleAddressAndDescription() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemTabActivity tab = (ItemTabActivity) openRow(main, "Colosseum");
        ItemInfoActivity info = (ItemInfoActivity) tab.getCurrentActivity();

        assertEquals("Colosseum", text(tab, R.id.title));
        assertTrue(text(info, R.id.address).contains("Piazza del Colosseo 1"));
        String page = shadowOf((WebView) info.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith(info.getString(R.string.config_content_html_header)));
        assertTrue(page.contains("Built between 70 and 80 AD"));
    }

    /**
     * Clicking button_right must mark the item selected, and tab bar button 3 must then list it.
     * The second start, made after the preference change in startWithReimport, must still list it.
     */
    @Test
    public void aFavouriteShowsInTheFavouritesListAndSurvivesAReimport() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemTabActivity tab = (ItemTabActivity) openRow(main, "Colosseum");
        tab.findViewById(R.id.button_right).performClick();
        assertTrue(tab.findViewById(R.id.button_right).isSelected());

        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(3).performClick();
        assertTrue(rowTitles(main).contains("Colosseum"));

        // A new data version on the device is imported again from scratch.
        MainActivity again = startWithReimport();
        ((TabBar) again.findViewById(R.id.tabbar)).getButtonAt(3).performClick();
        assertTrue(rowTitles(again).contains("Colosseum"));
    }

    /**
     * The create listener collects every player shadow, so the last entry is the player the info
     * screen prepared. The info provider gives any source a 95000 ms duration with zero
     * preparation delay, so preparation completes without a simulated wait.
     */
    @Test
    public void theAudioGuidePreparesTheItemsFirstAudioAndStopsOnAnotherTab() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemInfoActivity info = (ItemInfoActivity) ((ItemTabActivity) openRow(main, "Colosseum")).getCurrentActivity();
        View play = info.findViewById(R.id.button_playpause);
        waitFor(play::isEnabled);

        String url = "http://127.0.0.1:8765/audio/colosseum_guide.mp3";
        String cached = com.fenlara.lib.util.AssetHelper.getInstance(info).getAudioFileFromUrl(url).getAbsolutePath();
        DataSource source = players.get(players.size() - 1).getDataSource();
        // The prepared source may be either the cached file that AssetHelper maps the URL to or
        // the URL itself, so both are accepted.
        assertTrue(source.equals(DataSource.toDataSource(cached)) || source.equals(DataSource.toDataSource(url)));
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(3).performClick();
        // Switching to tab 3 must take that player to END, the state the shadow reports once a
        // player is released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void theDescriptionIsReadAloud() throws Exception {
        // Registering English lets the shadow engine report that language as available;
        // anEngineThatCannotSpeakIsShutDown leaves it out to get the opposite case.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemInfoActivity info = (ItemInfoActivity) ((ItemTabActivity) openRow(main, "Colosseum")).getCurrentActivity();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine created when the screen opened becomes usable only after its init listener
        // receives SUCCESS, and the shadow leaves that call to the caller.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        info.findViewById(R.id.speak_container).performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().contains("Built between 70 and 80 AD"));
    }

    /**
     * Runs the same leave-and-return sequence twice: once with the main screen hosting the
     * ordinary item screen, and once with SquareItemTab as its own host.
     */
    @Test
    public void theDescriptionIsReadAloudAgainAfterLeavingAndComingBack() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ActivityController<MainActivity> started = AppStarter.startMain();
        openRow(started.get(), "Museums");
        speaksAfterComingBack(started, ((ItemTabActivity) openRow(started.get(), "Colosseum")).getCurrentActivity());

        ActivityController<SquareItemTab> square = squareTab("colosseum");
        speaksAfterComingBack(square, square.get().getCurrentActivity());
    }

    @Test
    public void anEngineThatCannotSpeakIsShutDown() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        openRow(main, "Colosseum");
        // no language is available to the engine
        TextToSpeech unsupported = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(unsupported).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(unsupported).isShutdown());

        // The square screen creates a fresh engine, which is failed with ERROR this time rather
        // than left without a language.
        squareItem("colosseum");
        TextToSpeech failed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(shadowOf(failed).isShutdown());
    }

    /**
     * Counts the players created once both screens have enabled play, then destroys both hosts. It
     * then spends about a second, 20 rounds of settle plus a 50 ms sleep, letting pending work
     * run. Any audio load that finishes after destruction would add a player and change the count.
     */
    @Test
    public void aClosedItemScreenLoadsNoAudioAgain() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<MainActivity> started = AppStarter.startMain();
        openRow(started.get(), "Museums");
        Activity info = ((ItemTabActivity) openRow(started.get(), "Colosseum")).getCurrentActivity();
        waitFor(info.findViewById(R.id.button_playpause)::isEnabled);
        ActivityController<SquareItemTab> square = squareTab("colosseum");
        waitFor(square.get().getCurrentActivity().findViewById(R.id.button_playpause)::isEnabled);
        int loaded = players.size();

        started.pause().stop().destroy();
        square.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            settle();
            Thread.sleep(50);
        }
        assertEquals(loaded, players.size());
    }

    @Test
    public void theItemsVideoOpensInAPlayer() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemInfoActivity info = (ItemInfoActivity) ((ItemTabActivity) openRow(main, "Capitoline Museums")).getCurrentActivity();
        // white over the black video header
        assertEquals(android.graphics.Color.WHITE, ((TextView) info.findViewById(R.id.distance).findViewById(R.id.text)).getCurrentTextColor());
        // Tapping the video icon must start an ACTION_VIEW intent for the item's video URL rather
        // than play the video inside the screen.
        info.findViewById(R.id.video_icon).performClick();

        Intent video = nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://127.0.0.1:8765/video/capitoline_tour.mp4", video.getDataString());
    }

    @Test
    public void theGalleryShowsThumbnailsAndOpensTheViewerAtTheTappedImage() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ItemInfoActivity info = (ItemInfoActivity) ((ItemTabActivity) openRow(main, "Colosseum")).getCurrentActivity();
        info.findViewById(R.id.slideshow).performClick();
        // The slideshow button pushes an ImageGrid onto the main screen's stack, which screen
        // reads back as the top child.
        ImageGrid grid = (ImageGrid) screen(main);
        GridView gridView = grid.findViewById(R.id.grid);
        assertEquals(2, gridView.getAdapter().getCount());
        // Position 1 builds the second of the two thumbnails. Waiting for its drawable ensures the
        // image has loaded before it is tapped.
        ImageView thumb = (ImageView) gridView.getAdapter().getView(1, null, gridView);
        waitFor(() -> thumb.getDrawable() != null);

        thumb.performClick();
        // The viewer is built from the intent the tap started, so it receives the tapped position,
        // and its pager must open at page 1.
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, nextStarted()).setup().get();
        settle();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pageTexts(pager).contains("The underground passages"));
        // Only the LOW_PROFILE bit is compared before and after tapping the image, so a tap that
        // flips it in either direction passes.
        int bars = pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE;
        pager.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertTrue(bars != (pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE));
    }

    @Test
    public void aLinkItemAndAFeedEntryOpenTheirUrls() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        WebViewActivity web = (WebViewActivity) openRow(main, "Official website");
        assertEquals("http://127.0.0.1:8765/page.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        TabBar tabs = main.findViewById(R.id.tabbar);
        tabs.getButtonAt(1).performClick();
        tabs.getButtonAt(0).performClick();
        openRow(main, "News");
        // The feed entry's URL carries the news=1 query, so it must load a URL distinct from the
        // link item's page.
        web = (WebViewActivity) openRow(main, "Night openings at the Colosseum");
        assertEquals("http://127.0.0.1:8765/page.html?news=1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // Rules

    @Test
    public void layoutItemStyleIdAloneSwitchesToTheSquareScreens() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        assertTrue(((ItemTabActivity) openRow(main, "Colosseum")).getCurrentActivity() instanceof ItemInfoActivity);

        // The same Colosseum data opened through SquareItemTab must get ItemInfoNewActivity as its
        // child. Its title shows Museums where the ordinary screen showed Colosseum.
        ItemTabActivity square = squareItem("colosseum");
        assertTrue(square.getCurrentActivity() instanceof ItemInfoNewActivity);
        assertEquals("Museums", text(square, R.id.title));
        // SquareWeb receives only an item key, yet its web title must be filled from the stored
        // item.
        WebViewActivity web = Robolectric.buildActivity(SquareWeb.class, new Intent()
                .putExtra(WebViewActivity.EXTRA_ITEM_KEY, "official_site")).setup().get();
        assertEquals("Official website", text(web, R.id.web_title));
    }

    @Test
    public void aBookingLinkIsBookedAndOtherwiseTheNumberIsCalled() throws Exception {
        AppStarter.startMain();
        // Colosseum's book button must open its booking page.
        squareItem("colosseum").getCurrentActivity().findViewById(R.id.booknow_container).performClick();
        assertEquals("http://127.0.0.1:8765/page.html", nextStarted().getDataString());

        // vatican_museums has no booking link. Its telephone icon is therefore hidden, and the
        // same book button dials the number instead.
        Activity noBooking = squareItem("vatican_museums").getCurrentActivity();
        assertEquals(View.GONE, noBooking.findViewById(R.id.telephone_icon).getVisibility());
        noBooking.findViewById(R.id.booknow_container).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+39 06 6988 4676", call.getDataString());
    }

    @Test
    public void geolocationIsGrantedOnlyToThePagesOwnOrigin() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        WebViewActivity web = (WebViewActivity) openRow(main, "Official website");
        // The shadow returns the WebChromeClient the screen installed, so its prompt handler can
        // be called directly.
        android.webkit.WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.webview)).getWebChromeClient();

        // Only the exact origin of the loaded page, with the same scheme, host and port, is
        // granted. Another port, https, or another host is refused.
        assertTrue(geolocationAllowed(chrome, "http://127.0.0.1:8765/"));
        assertFalse(geolocationAllowed(chrome, "http://127.0.0.1:9999/"));
        assertFalse(geolocationAllowed(chrome, "https://127.0.0.1:8765/"));
        assertFalse(geolocationAllowed(chrome, "http://tracker.example/"));
    }

    @Test
    public void distancesAreMetresThenKilometresOrYardsThenMiles() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission is granted so ItemDistance can use the last known location set
        // by distanceFrom.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Item colosseum = new Item();
        colosseum.latitude = 41.8902;
        colosseum.longitude = 12.4922;
        ItemDistance distance = new ItemDistance(app, Robolectric.buildAttributeSet().build());
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.UK);
            // At latitude 41.89 one degree of longitude is about 111.32 km × cos 41.89° ≈ 82.9 km.
            // An offset of 0.02413° is therefore about 2.0 km, shown in kilometres with one
            // decimal.
            assertEquals("2.0 km", distanceFrom(distance, colosseum, 41.8902, 12.4922 + 0.02413));
            // 12.4952 − 12.4922 = 0.003°, about 249 m. That is under a kilometre, so whole metres
            // are shown.
            assertTrue(distanceFrom(distance, colosseum, 41.8902, 12.4952).matches("2\\d\\d m"));
            Locale.setDefault(Locale.US);
            // The US locale switches to imperial units: the same ≈1999 m is 1999 / 1609.3 ≈ 1.24
            // miles, shown as 1.2 mi.
            assertEquals("1.2 mi", distanceFrom(distance, colosseum, 41.8902, 12.4922 + 0.02413));
        } finally {
            // Locale.setDefault is process-wide, so the device locale is restored even when an
            // assertion fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aPinchZoomsTheViewerImageAndTheZoomedImageTakesTheSwipe() {
        TouchImageViewLocal image = new TouchImageViewLocal(RuntimeEnvironment.getApplication());
        // A 400 × 400 bitmap laid out in an 800 × 800 view fits without zoom, so it cannot scroll
        // sideways yet.
        image.setImageDrawable(new BitmapDrawable(image.getResources(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        image.layout(0, 0, 800, 800);
        assertFalse(image.isZoomed());
        assertFalse(image.canScrollHorizontally(1));

        touch(image, MotionEvent.ACTION_DOWN, 300);
        // The second finger goes down at x 500; its pointer index 1 is packed into the action's
        // pointer-index bits.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500);
        // Eleven moves widen the span between the fingers from 200 to 700 around x 400, a 3.5×
        // spread that ends with the fingers at 50 and 750.
        for (int span = 200; span <= 700; span += 50) {
            touch(image, MotionEvent.ACTION_MOVE, 400 - span / 2f, 400 + span / 2f);
        }
        assertTrue(image.isZoomed());
        // The zoomed image is now larger than the view, so it can scroll both ways and take a
        // horizontal swipe itself.
        assertTrue(image.canScrollHorizontally(1) && image.canScrollHorizontally(-1));
    }

    // Helpers

    private static void touch(View view, int action, float... xs) {
        // Each value in xs becomes one finger whose id is its index, and every finger sits at y
        // 400.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state are 0, both precisions are 1, and device, edge flags and flags are
        // 0, with the touchscreen as source.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** The item screen with layout_item_style_id set to itemGallerySquare, the only change. */
    public static class SquareItemTab extends ItemTabActivity {
        /**
         * The wrapping resources, created on the first getResources call and returned by every
         * later call.
         */
        private Resources square;

        @Override
        public Resources getResources() {
            return square == null ? square = square(super.getResources()) : square;
        }
    }

    /** The web page screen with layout_item_style_id set to itemGallerySquare, the only change. */
    public static class SquareWeb extends WebViewActivity {
        /**
         * Same lazy wrapper as in SquareItemTab, built once per activity.
         */
        private Resources square;

        @Override
        public Resources getResources() {
            return square == null ? square = square(super.getResources()) : square;
        }
    }

    /**
     * The deprecated Resources constructor shares the shipped assets, display metrics and
     * configuration. Only getString(int) for layout_item_style_id is replaced; every other id, and
     * other accessors such as getText, return the shipped values.
     */
    @SuppressWarnings("deprecation")
    private static Resources square(Resources shipped) {
        return new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.layout_item_style_id ? "itemGallerySquare" : super.getString(id);
            }
        };
    }

    private static ItemTabActivity squareItem(String key) throws Exception {
        return squareTab(key).get();
    }

    private static ActivityController<SquareItemTab> squareTab(String key) {
        // The item is loaded from the DataAdapter by key and passed as a Serializable extra under
        // EXTRA_BASEITEM. After setup runs the lifecycle to resumed, settle lets pending work run
        // before the caller inspects the screen.
        com.fenlara.lib.data.BaseItem item = DataAdapter.getInstance(RuntimeEnvironment.getApplication()).getItem(key);
        Intent intent = new Intent().putExtra(ItemTabActivity.EXTRA_BASEITEM, (java.io.Serializable) item);
        ActivityController<SquareItemTab> tab = Robolectric.buildActivity(SquareItemTab.class, intent).setup();
        settle();
        return tab;
    }

    /** Readies the screen's speech engine, leaves the screen's host and comes back, then reads aloud. */
    private static void speaksAfterComingBack(ActivityController<?> host, Activity info) {
        // The first init goes to the engine made when the screen opened.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // After the host passes through pause, stop, restart and resume, the newest engine,
        // whether the same instance or a replacement, must not be shut down. It is then
        // initialised again so it can speak.
        host.pause().stop().restart().resume();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(tts).isShutdown());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        info.findViewById(R.id.speak_container).performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().contains("Built between 70 and 80 AD"));
    }

    private static MainActivity startWithReimport() {
        // Sets the initialization-skipped preference to true before starting the main screen
        // again. The favourite case expects this start to import the data once more.
        com.fenlara.m2acore.helpers.M2APreferenceHelper.saveInitializationAsSkipped(RuntimeEnvironment.getApplication(), true);
        return AppStarter.startMain().get();
    }

    private static String distanceFrom(ItemDistance distance, Item item, double lat, double lng) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is placed under the passive provider as the last known location and dated a
        // minute ahead of the current clock.
        here.setTime(System.currentTimeMillis() + 60000);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        distance.setItem(item);
        // The text is read right after setItem, so setItem must have formatted the distance by the
        // time it returns.
        return ((TextView) distance.findViewById(R.id.text)).getText().toString();
    }

    private static boolean geolocationAllowed(android.webkit.WebChromeClient chrome, String origin) {
        // A one-element array lets the anonymous callback record its answer. If invoke is never
        // called, the result stays false and counts as refused.
        boolean[] allowed = new boolean[1];
        chrome.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String o, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        return allowed[0];
    }

    /** The child screen the main screen shows: the top of its stack. */
    private static Activity screen(MainActivity main) {
        // The last entry in mIdList is the id of the most recently pushed child, which is looked
        // up in the local activity manager.
        return main.getLocalActivityManager().getActivity(main.mIdList.get(main.mIdList.size() - 1));
    }

    private static List<String> pageTexts(ViewPager pager) {
        List<String> captions = new ArrayList<>();
        // Only pages the pager currently holds as child views are read, so captions of pages not
        // yet created are absent.
        for (int i = 0; i < pager.getChildCount(); i++) {
            captions.add(((TextView) pager.getChildAt(i).findViewById(R.id.captionView)).getText().toString());
        }
        return captions;
    }

    /** The activity most recently started outside the main screen's own children. */
    private static Intent nextStarted() {
        Intent last = null;
        // Each getNextStartedActivity call removes the intent it returns. The loop therefore
        // empties the queue and keeps the last intent, and returns null when nothing was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }
}
