/*
 * Robolectric tests that start the app's main screen through AppStarter and drive it like a user
 * would, through rows, tabs, buttons, key events and intents delivered to the running activity.
 * Screens are embedded activities, so each check reads the current activity of the main screen's
 * LocalActivityManager. The helpers at the end wrap the list, row, tab and back-key steps. Content
 * that arrives later, such as category rows, availability, the message state and suggestions, is
 * checked through waitFor conditions, and settle is called after most actions before their result
 * is read.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.HomeGridPager;
import com.fenlara.lib.app.MessagesActivity;
import com.fenlara.lib.app.SearchActivity;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.MainListCategory;
import com.fenlara.lib.widget.MainListItem;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlara.lib.testing.Screens.openRow;
import static com.fenlara.lib.testing.Screens.rowIndex;
import static com.fenlara.lib.testing.Screens.rowTitles;
import static com.fenlara.lib.testing.Screens.settle;
import static com.fenlara.lib.testing.Screens.text;
import static com.fenlara.lib.testing.Screens.texts;
import static com.fenlara.lib.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lists, feeds, availability, sorting, grid, favourites, messages and search, each reached from the
 * main screen of the started app with the shipped data and the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    @Test
    public void homeListShowsCategoryAndItemRowsAndARowOpensTheNextList() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        ListView home = list(main);
        // The category rows are checked only once the condition that Museums is listed holds.
        waitFor(() -> rowIndex(home, "Museums") >= 0);
        assertTrue(row(home, "Museums") instanceof MainListCategory);
        assertTrue(row(home, "Official website") instanceof MainListItem);
        // a drag to the end of the mixed list, a move at a time: rows that leave the screen are
        // handed back only to rows of their own kind
        settle();
        // Twenty moves of a tenth of the list's height each scroll about twice the visible height.
        // The height is divided as an int, so each move is rounded down.
        for (int move = 0; move < 20; move++) {
            home.scrollListBy(home.getHeight() / 10);
        }
        // The last adapter position equals count minus one, so this passes only if the scrolls
        // reached the end of the list.
        assertEquals(home.getAdapter().getCount() - 1, home.getLastVisiblePosition());

        Activity museums = openRow(main, "Museums");
        assertEquals("Museums", text(museums, R.id.title));
        assertTrue(rowTitles(main).containsAll(Arrays.asList("Colosseum", "Vatican Museums")));
        View colosseum = row(list(main), "Colosseum");
        // Place rows show their rating view.
        assertEquals(View.VISIBLE, colosseum.findViewById(R.id.rating).getVisibility());

        // the categoryLink tab opens its category directly
        tab(main, 1);
        assertTrue(rowTitles(main).contains("Colosseum"));
    }

    @Test
    public void theHomeTabHasItsBannerAndInfoButton() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // The home list has exactly one header view.
        assertEquals(1, list(main).getHeaderViewsCount());

        home.findViewById(R.id.button_right).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog's texts are collected from its decor view and must include the credits
        // string.
        assertTrue(texts(info.getWindow().getDecorView()).toString().contains(home.getString(R.string.config_credits_light)));

        // a banner with an address opens it with the tracking query added
        Intent banner = new Intent().putExtra("com.fenlara.extra.options",
                "{\"ref\":\"root\",\"showBanner\":{\"@text\":\"true\",\"@url\":\"http://127.0.0.1:8765/page.html?a=1\"}}");
        // A HomeActivity is built directly with the banner options, apart from the main screen.
        HomeActivity withUrl = Robolectric.buildActivity(HomeActivity.class, banner).setup().get();
        ListView list = withUrl.findViewById(android.R.id.list);
        // In a ListView with a header, adapter position 0 is the header, so this taps the banner.
        list.getAdapter().getView(0, null, list).performClick();
        // Robolectric records started activities instead of launching them, so the opened address
        // is read from the next started intent.
        Uri opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("/page.html", opened.getPath());
        // The address's own query parameter survives, alongside the two tracking parameters.
        assertEquals("1", opened.getQueryParameter("a"));
        assertEquals("mobile", opened.getQueryParameter("utm_source"));
        assertEquals("banner", opened.getQueryParameter("utm_term"));
    }

    @Test
    public void aFeedCategoryListsTheFeedsEntries() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "News");
        assertTrue(rowTitles(main).containsAll(Arrays.asList("Night openings at the Colosseum", "Free museum Sunday")));
        // The unavailable notice stays hidden when the feed loads.
        assertEquals(View.GONE, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rss_service_unavailable).getVisibility());
    }

    @Test
    public void aCategoryWithAnAvailabilityAddressShowsEachPlacesState() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        ListView list = list(main);
        String open = main.getString(R.string.availability_open);
        // The test waits only for the first place's state. The other two are read immediately
        // afterwards, so they must already be filled by the same update.
        waitFor(() -> open.contentEquals(availability(list, "Colosseum")));
        assertEquals(main.getString(R.string.availability_busy), availability(list, "Vatican Museums"));
        assertEquals(main.getString(R.string.availability_close), availability(list, "Capitoline Museums"));
    }

    @Test
    public void theSortButtonOffersThePlaceListsStylesAndSortsByName() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        Activity museums = openRow(main, "Museums");
        museums.findViewById(R.id.button_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter choices = dialog.getListView().getAdapter();
        // The sort dialog offers exactly four choices.
        assertEquals(4, choices.getCount());

        int byName = -1;
        // The name choice is found by its label rather than by a fixed position in the list.
        for (int i = 0; i < choices.getCount(); i++) {
            if (main.getString(R.string.sort_name).equals(choices.getItem(i))) byName = i;
        }
        shadowOf(dialog).clickOnItem(byName);
        settle();
        List<String> titles = rowTitles(main);
        List<String> sorted = new ArrayList<>(titles);
        // Sorts a copy in natural String order; the shown titles must already be in that order.
        java.util.Collections.sort(sorted);
        assertEquals(sorted, titles);
        assertEquals("Borghese Gallery", titles.get(0));
    }

    @Test
    public void discoverListsItsCategoriesAndAGridStyledEntryOpensTheHomeGridWhoseCellsOpenTheirLists() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        assertTrue(openRow(main, "Discover") instanceof HomeActivity);
        // The Discover list holds exactly these two categories, in this order.
        assertEquals(Arrays.asList("Squares and fountains", "Stories"), rowTitles(main));
        // Tab 0 returns to the home list, where the grid entry is.
        tab(main, 0);
        openRow(main, "All sections");
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof HomeGridPager);
        HomeGridPager grid = (HomeGridPager) main.getLocalActivityManager().getCurrentActivity();
        ViewPager pager = grid.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        GridView cells = pager.getChildAt(0).findViewById(R.id.gridview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            // Each cell is built through the adapter and its title text read, in adapter order.
            titles.add(text(cells.getAdapter().getView(i, null, cells), R.id.title));
        }
        // showList hands the grid the first tab's options, whose "ref" gives the categories shown
        assertEquals(Arrays.asList("Museums", "Events", "Discover", "All sections", "News", "Official website"), titles);
        // one page: no page dots
        assertEquals(View.GONE, grid.findViewById(R.id.indicator).getVisibility());

        // Cell 0 is Museums, according to the titles checked above.
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        // The click counts as handled once the current activity is no longer the grid.
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != grid);
        assertTrue(rowTitles(main).contains("Colosseum"));
    }

    @Test
    public void aFavouriteOpensFromTheFavouritesTab() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        // The favourite is set directly in the database before tab 3 reads it.
        DataAdapter.getInstance(main).setFave("trevi_fountain", true);
        tab(main, 3);
        // Exactly one favourite is listed.
        assertEquals(Arrays.asList("Trevi Fountain"), rowTitles(main));
        assertTrue(openRow(main, "Trevi Fountain") instanceof ItemTabActivity);
    }

    @Test
    public void aLongPressOnHomeShowsTheDataVersionAndOnAnUntitledTabDoesNothing() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        TabBar bar = main.findViewById(R.id.tabbar);
        // A long press on the home button must open the dialog with the data version.
        bar.getButtonAt(0).performLongClick();
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(texts(version.getWindow().getDecorView()).toString().contains("Data Version"));

        // a section configured without a title
        bar.generateTabsFromJson("[{\"type\":\"faves\",\"options\":{}}]");
        int last = 0;
        // Probes container indexes until one is null, so last ends on the index of the newly added
        // button.
        while (bar.getButtonContainerAt(last + 1) != null) {
            last++;
        }
        // The long press must be consumed and must not open a new dialog; the latest dialog is
        // still the version dialog.
        assertTrue(bar.getButtonAt(last).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog() == version);
    }

    @Test
    public void newMessagesMarkTheButtonAndTheMessagesScreenListsAndReadsThem() throws Exception {
        ActivityController<MainActivity> controller = AppStarter.startMain();
        MainActivity main = controller.get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        ImageButton button = home.findViewById(R.id.button_right_alt);
        // The button counts as marked once its drawable was created from the new-message image.
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_message_new);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        // The intent started by the click is used to build and set up the messages screen by hand.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
        ListView list = messages.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The newest message comes first, in bold.
        assertEquals(2, list.getAdapter().getCount());
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("The Capitoline Museums close at 14:00 on 2 June.", newest.getText().toString());
        assertEquals(Typeface.BOLD, newest.getTypeface().getStyle());

        // Opening the screen marks every stored message as read.
        for (Message message : DataAdapter.getInstance(main).getAllMessages()) {
            assertTrue(message.isRead());
        }
        // The default given here is true, so the assertion fails unless the flag was saved as
        // false.
        assertFalse(main.getSharedPreferences(Message.PREF_MESSAGES, Context.MODE_PRIVATE).getBoolean(Message.NEW_MESSAGES_PREF, true));
        // back from the messages screen
        controller.pause().resume();
        assertEquals(R.drawable.btn_message, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSearchListsTheMatchingItemsAndARowOpensTheItem() throws Exception {
        ActivityController<MainActivity> controller = AppStarter.startMain();
        MainActivity main = controller.get();
        // The search intent is delivered to the running main screen rather than starting a new
        // one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fountain"));
        settle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SearchActivity);
        // The search screen's title shows the query.
        assertEquals("fountain", text(main.getLocalActivityManager().getCurrentActivity(), R.id.title));
        assertTrue(rowTitles(main).contains("Trevi Fountain"));
        assertTrue(openRow(main, "Trevi Fountain") instanceof ItemTabActivity);
    }

    @Test
    public void aPickedSuggestionOpensItsItemOrList() throws Exception {
        ActivityController<MainActivity> controller = AppStarter.startMain();
        MainActivity main = controller.get();
        // Suggestion addresses are built from the content provider's name followed by the item
        // path and an id.
        String items = "content://" + main.getString(R.string.provider_name) + "/item/";

        // An item id opens the item screen.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(items + "colosseum")));
        settle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ItemTabActivity);

        // A category id opens a list screen showing that category's places.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(items + "piazzas")));
        settle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertTrue(rowTitles(main).contains("Piazza Navona"));
    }

    @Test
    public void theBackKeyClosesTheItemThenTheCategoryThenAsksBeforeLeaving() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        openRow(main, "Museums");
        assertTrue(openRow(main, "Colosseum") instanceof ItemTabActivity);
        back(main);
        assertEquals("Museums", text(main.getLocalActivityManager().getCurrentActivity(), R.id.title));
        back(main);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertTrue(rowTitles(main).contains("Museums"));
        back(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog must show the exit question.
        assertTrue(texts(exit.getWindow().getDecorView()).contains(main.getString(R.string.exit_question)));
        exit.findViewById(android.R.id.button2).performClick(); // No
        settle();
        assertFalse(exit.isShowing());
        // Declining keeps the main screen open.
        assertFalse(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // only then are windows visible, as the suggestions need
    public void theSearchButtonOpensTheSearchDialogWithSuggestions() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.button_left).performClick();
        settle();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        // The dialog's text field is found through the platform's search_src_text identifier.
        AutoCompleteTextView query = search.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        query.setText("Trev");
        // Typing a prefix must fill the suggestion adapter, and its first row must name the
        // matching place.
        waitFor(() -> query.getAdapter().getCount() > 0);
        assertTrue(texts(query.getAdapter().getView(0, null, null)).contains("Trevi Fountain"));
    }

    // Helpers

    private static void back(MainActivity main) {
        // Sends a down and an up event, so the key is seen as a complete press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void tab(MainActivity main, int index) {
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(index).performClick();
        settle();
    }

    private static ListView list(MainActivity main) {
        // Reads the list of the embedded activity currently shown in the main screen.
        return main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
    }

    private static View row(ListView list, String title) {
        // Builds a fresh row view for the title's position in the list, with no recycled view.
        return list.getAdapter().getView(rowIndex(list, title), null, list);
    }

    private static String availability(ListView list, String title) {
        // Reads the availability label of the row with that title.
        return text(row(list, title), R.id.tv_available_view_title);
    }
}
