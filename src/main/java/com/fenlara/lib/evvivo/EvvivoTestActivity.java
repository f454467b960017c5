/*
 * Shows a layout whose button starts the Evvivo world with a fixed JSON array of POIs held as a
 * string. Each press builds a new EvvivoActivity.Builder from this activity, that string,
 * EvvivoMainActivity.class and a null last argument, then calls startEvvivoWorldWithCheck on it.
 * The builder is kept in a field so permission results delivered to this activity can be forwarded
 * to it. The options menu only inflates a menu resource and consumes the settings item.
 */
package com.fenlara.lib.evvivo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlara.lib.R;
import com.fenlara.wikitudelib.EvvivoActivity;

/**
 * Test screen that starts the Evvivo world from a button press, using a fixed list of POIs.
 */
public class EvvivoTestActivity extends AppCompatActivity {


    /**
     * Fixed POI list in JSON array form, where every value, the numeric ones included, is written
     * as a string; it is handed to the builder unchanged on every press.
     */
    private final String pois = "[\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.58084610000001\",\n" +
            "        \"title\": \"POI#1\",\n" +
            "        \"subtitle\": \"This is the description of POI#1\",\n" +
            "        \"longitude\": \"12.6642323\",\n" +
            "        \"myId\": \"1\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.5804288\",\n" +
            "        \"title\": \"POI#2\",\n" +
            "        \"subtitle\": \"This is the description of POI#2\",\n" +
            "        \"longitude\": \"12.6642323\",\n" +
            "        \"myId\": \"2\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.581103\",\n" +
            "        \"title\": \"POI#2\",\n" +
            "        \"subtitle\": \"This is the description of POI#2\",\n" +
            "        \"longitude\": \"12.663331\",\n" +
            "        \"myId\": \"2\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "]";

    /**
     * Stays null until the first button press and is replaced on each later press, so permission
     * results only reach the most recent builder.
     */
    private EvvivoActivity.Builder evvivoBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evvivo_test);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh builder is made on each press and kept in the field rather than a local,
                // because onRequestPermissionsResult needs it after this listener returns.
                evvivoBuilder = new EvvivoActivity.Builder(EvvivoTestActivity.this, pois, EvvivoMainActivity.class, null);
                evvivoBuilder.startEvvivoWorldWithCheck();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_evvivo_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action, so it never reaches the
            // superclass handler.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        // Results that arrive before any button press are dropped, since no builder exists yet to
        // handle them.
        if(evvivoBuilder != null)
            evvivoBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
