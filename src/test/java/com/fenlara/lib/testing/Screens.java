package com.fenlara.lib.testing;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.widget.TabBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests do on the started app's screens: run the main looper, wait, open tabs and
 * list rows, read texts.
 */
public final class Screens {
    private static final long TIMEOUT_MS = 60000;

    private Screens() {
    }

    /** Runs the tasks the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper through the next half second of its clock (delayed posts, frames). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper, half a second of its clock at a time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle();
            pause();
        }
    }

    /** Runs only the tasks the main looper has due (its clock stays put) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            if (holds(condition)) {
                return;
            }
            pause();
        }
        throw new AssertionError("condition not met in time");
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background work (database, network, images) go on for a moment. */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tab titled {@code title} and returns the screen it shows. */
    public static Activity openTab(MainActivity main, String title) {
        TabBar bar = main.findViewById(R.id.tabbar);
        for (int i = 0; bar.getButtonContainerAt(i) != null; i++) {
            if (title.equals(bar.getButtonAt(i).title)) {
                bar.getButtonAt(i).performClick();
                idle();
                return main.getLocalActivityManager().getCurrentActivity();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the row titled {@code title} in the current list screen and returns the screen it opens. */
    public static Activity openRow(MainActivity main, String title) {
        Activity before = main.getLocalActivityManager().getCurrentActivity();
        ListView list = before.findViewById(android.R.id.list);
        int[] position = {-1};
        waitFor(() -> (position[0] = rowIndex(list, title)) >= 0);
        list.setSelection(position[0]);
        settle();
        // the row on screen: the list opens the row from a runnable posted on the tapped view
        waitFor(() -> list.getChildAt(position[0] - list.getFirstVisiblePosition()) != null);
        View row = list.getChildAt(position[0] - list.getFirstVisiblePosition());
        list.performItemClick(row, position[0], list.getAdapter().getItemId(position[0]));
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != before);
        settle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The titles of the current list screen's rows, once it has rows (headers not counted). */
    public static List<String> rowTitles(MainActivity main) {
        ListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The list position (headers counted, not searched) of the row titled {@code title}, or -1. */
    public static int rowIndex(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, list).findViewById(R.id.title);
            if (row != null && title.contentEquals(row.getText())) {
                return i;
            }
        }
        return -1;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The non-empty texts of the view and all views inside it, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
