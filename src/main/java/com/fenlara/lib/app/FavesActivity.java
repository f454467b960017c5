/*
 * Shows the user's favourites in the shared list screen. onCreate sets the title and hides the top
 * bar when the passed options request the hidden-navbar style. It then starts a FavesTask, whose
 * background step reads the favourites from the shared DataAdapter and returns them through the
 * inherited DbListTask. Analytics start and stop are reported in step with the activity's visible
 * lifetime.
 */
package com.fenlara.lib.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.NavBar;

import org.json.JSONException;
import org.json.JSONObject;

public class FavesActivity extends GenericListActivity {
	private static final String TAG = "Faves";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.tabbar_favourites));
		
		MainActivity.isAudioStopped = false;
		NavBar topBar = (NavBar) findViewById(R.id.topbar);

		Bundle i = getIntent().getExtras();
		if (i != null) {
			if (i.containsKey("com.fenlara.extra.options")) {
				try {
					JSONObject options = new JSONObject(
						i.getString("com.fenlara.extra.options")
					);
					Log.d(TAG, "Got options: " + options.toString(2));
					
					// optString gives an empty string for a missing styleId, so only an exact
					// match with the hidden-navbar style id hides the bar. A malformed options
					// string is logged and the bar stays shown.
					if (options.optString("styleId").equals(getResources().getString(R.string.layout_hiddennavbar_style_id))){
						topBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
				}
			}
		}
		
		FavesTask task = new FavesTask();
		task.execute();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public class FavesTask extends DbListTask {
		/**
		 * Obtained when the task is constructed, on the thread that creates it, so doInBackground
		 * only reads it.
		 */
		DataAdapter dataAdapter = DataAdapter.getInstance(FavesActivity.this.getContext());

		
		@Override
		protected BaseItemList doInBackground(Object... p) {
			return dataAdapter.getFaves();
		}
	}
}
