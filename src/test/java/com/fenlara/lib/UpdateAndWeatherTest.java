/*
 * Checks the update prompts and the weather screen against the content server. The main screen's
 * resume check shows an `AlertDialog` whose positive button opens the store page. The developer
 * screen's update fragment either opens the store or just closes. The weather tests read the
 * rendered text of today and the forecast days. They switch units with the radio buttons and check
 * both the reloaded numbers and the saved choice. Asynchronous work is awaited with `waitFor` and
 * `settle`.
 */
package com.fenlara.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlara.lib.app.WeatherActivity;
import com.fenlara.lib.testing.AppStarter;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static com.fenlara.lib.testing.Screens.settle;
import static com.fenlara.lib.testing.Screens.text;
import static com.fenlara.lib.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check on resuming the main screen, the update dialog fragment, and the weather tab
 * with its unit switch, against the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndWeatherTest {

    /**
     * This is the store page that both update paths must open.
     */
    private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.fenlara.lib");

    @Test
    public void aHigherBuildOnResumeShowsTheUpdateDialogWhichOpensTheStorePage() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        // The update dialog appears after the resume check has answered, so the test waits until
        // it is the latest dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString()
                .equals(main.getString(R.string.update_available)));

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The store intent is recorded by the application's shadow instead of being launched.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getData());
    }

    @Test
    public void theUpdateFragmentOfTheDeveloperScreenOpensTheStoreOrCloses() throws Exception {
        // `TestActivity` adds the update fragment under the tag "UpdateDialog". `settle` lets it
        // be shown.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        settle();
        DialogFragment dialog = (DialogFragment) test.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
        dialog.getView().findViewById(R.id.bt_update_dialog_update_now).performClick();
        // "Update now" starts the store page, and after the next `settle` the fragment has been
        // removed.
        assertEquals(STORE_PAGE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        settle();
        assertTrue(test.getSupportFragmentManager().findFragmentByTag("UpdateDialog") == null);

        // A new activity gives a new fragment, so the "later" button is tested from a fresh state.
        test = Robolectric.buildActivity(TestActivity.class).setup().get();
        settle();
        dialog = (DialogFragment) test.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
        dialog.getView().findViewById(R.id.bt_update_dialog_later).performClick();
        settle();
        assertTrue(test.getSupportFragmentManager().findFragmentByTag("UpdateDialog") == null);
        // "Later" only closes the dialog: no activity is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theWeatherTabShowsTodayAndTheForecastDays() throws Exception {
        WeatherActivity weather = weatherTab();
        assertEquals("Rome, IT", text(weather, R.id.city));
        assertEquals("Sunny", text(weather, R.id.condition));
        // The temperature is whole digits followed by a degree sign.
        assertTrue(text(weather, R.id.temp).matches("\\d+\u00B0"));
        LinearLayout days = weather.findViewById(R.id.container);
        // The forecast container holds one child view for each forecast day, four in all.
        assertEquals(4, days.getChildCount());
        // Each day row ends its max and min texts with the value, so the checks only look at the
        // end of the text.
        assertTrue(text(days.getChildAt(0), R.id.max).endsWith(" 27\u00B0"));
        assertTrue(text(days.getChildAt(1), R.id.min).endsWith(" 16\u00B0"));
        assertEquals(View.VISIBLE, weather.findViewById(R.id.wea_degrees_switch).getVisibility());
    }

    @Test
    public void theUnitSwitchReloadsInTheOtherSystemAndKeepsTheChoice() throws Exception {
        WeatherActivity weather = weatherTab();
        LinearLayout days = weather.findViewById(R.id.container);
        // The "off" radio button selects imperial units.
        weather.findViewById(R.id.rb_weather_degrees_type_chooser_off).performClick();
        // 27 °C asked as imperial
        waitFor(() -> text(days.getChildAt(0), R.id.max).endsWith(" 81\u00B0"));
        assertFalse(M2APreferenceHelper.isWeatherDegreesInCelsius(weather));
        // The unit choice is also written back into the options extra of the activity's intent,
        // under the temperature unit key, and into the preferences read above.
        assertEquals("FAHRENHEIT", new JSONObject(weather.getIntent().getStringExtra("com.fenlara.extra.options"))
                .getString(WeatherActivity.TEMP_UNIT_MEASURE_PARAM));

        // Switching back to the "on" button reloads the metric values, with 27° again.
        weather.findViewById(R.id.rb_weather_degrees_type_chooser_on).performClick();
        waitFor(() -> text(days.getChildAt(0), R.id.max).endsWith(" 27\u00B0"));
    }

    @Test
    public void anUnreachableWeatherServerShowsTheErrorView() throws Exception {
        // The base path points at a local port this test expects to be unreachable, so the load
        // fails.
        Intent intent = new Intent().putExtra("com.fenlara.extra.options",
                "{\"city\":\"Rome\",\"country\":\"IT\",\"basePath\":\"http://127.0.0.1:9/weather\"}");
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        // Once the spinner is gone, the error view must be the one shown.
        waitFor(() -> weather.findViewById(R.id.weather_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, weather.findViewById(R.id.weather_error).getVisibility());
    }

    @Test
    public void aPlaceWithASpaceInItsNameIsFound() throws Exception {
        // The city contains a space, and it must still come back as "New York, US".
        WeatherActivity weather = weatherFor("{\"city\":\"New York\",\"country\":\"US\",\"basePath\":\"http://127.0.0.1:8765/weather\"}");
        assertEquals("New York, US", text(weather, R.id.city));
    }

    @Test
    public void theUnitSwitchAlsoChangesThePlaceGivenAsParams() throws Exception {
        // Here the place and unit system come as "params" entries with `@name` and `@text`,
        // instead of city and country.
        WeatherActivity weather = weatherFor("{\"basePath\":\"http://127.0.0.1:8765/weather\",\"params\":{"
                + "\"where\":{\"@name\":\"where\",\"@text\":\"Rome IT\"},"
                + "\"system\":{\"@name\":\"system\",\"@text\":\"metric\"},\"lang\":{\"@name\":\"lang\"}}}");
        LinearLayout days = weather.findViewById(R.id.container);
        // the first load follows the device's units; the switch asks for the other ones
        boolean celsius = text(days.getChildAt(0), R.id.max).endsWith(" 27\u00B0");
        weather.findViewById(celsius ? R.id.rb_weather_degrees_type_chooser_off : R.id.rb_weather_degrees_type_chooser_on).performClick();
        waitFor(() -> text(days.getChildAt(0), R.id.max).endsWith(celsius ? " 81\u00B0" : " 27\u00B0"));
    }

    // Helpers

    private static WeatherActivity weatherFor(String options) {
        // The content server must be running before the activity starts its load.
        AppStarter.ensureContentServer();
        Intent intent = new Intent().putExtra("com.fenlara.extra.options", options);
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        waitFor(() -> weather.findViewById(R.id.weather_progress).getVisibility() == View.GONE);
        return weather;
    }

    private static WeatherActivity weatherTab() throws Exception {
        MainActivity main = AppStarter.startMain().get();
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(4).performClick();
        WeatherActivity weather = (WeatherActivity) main.getLocalActivityManager().getCurrentActivity();
        // The helper returns only once loading has ended, so callers can read the rendered values
        // directly.
        waitFor(() -> weather.findViewById(R.id.weather_progress).getVisibility() == View.GONE);
        return weather;
    }
}
