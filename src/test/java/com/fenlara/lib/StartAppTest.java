/*
 * Starts the app as a user would and checks that it reaches the home screen. It prints the tab
 * labels and the titles of the home rows, asserts that a Home tab and at least one row exist, then
 * lays out the whole window at 480 by 800 and saves it as a PNG under `target`. `GraphicsMode`
 * `NATIVE` makes the drawing produce real pixels.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.fenlara.lib.testing.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the app from its launcher to the main screen, printed and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashImportsAndShowsTheHomeList() throws Exception {
        // `startMain` returns only after the splash has handed over to `MainActivity`.
        MainActivity main = AppStarter.startMain().get();

        TabBar tabBar = main.findViewById(R.id.tabbar);
        List<String> tabs = texts(tabBar);
        System.out.println("Tabs: " + tabs);

        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertEquals("com.fenlara.lib.app.HomeActivity", home.getClass().getName());
        ListView list = home.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Row views are built straight from the adapter, so every row is read, not only the ones
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            // Rows without a title view, such as separators, are skipped.
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        System.out.println("Home rows: " + rows);
        assertTrue(tabs.contains("Home"));
        assertFalse(rows.isEmpty());

        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800 size before drawing,
        // because it has not been attached to a screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The file is written with try-with-resources, so the stream is closed even if compressing
        // fails. The picture has full quality (100).
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
