/*
 * Shows the image media of one Item as a grid of thumbnails and opens ImageDetailActivity at the
 * tapped position. onCreate reads the Item from the intent, sets the nav bar title and starts
 * DbItineraryTask to load the itineraries of the item's parent category in the background. It then
 * loads the image list synchronously for GalleryAdapter, whose cells and click listeners read
 * imageList and item. onStart reports the screen to the trackers using itemKey.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.NavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGrid extends Activity {

	private static final String TAG = "ImageGrid";
	public final static String EXTRA_ITEM = "com.fenlara.extra.galleryitem";
	private static final String PREF_GRIDINDEX = "com.fenlara.lib.ImageGrid.index";

	private int imageThumbSize;
	private Item item = null;
	private List<Media> imageList;
	private GalleryAdapter adapter;
	private ArrayList<Itinerary> itineraries = null;
	private NavBar topBar;

	private Tracker mGaTracker;
	/**
	 * Stays empty unless onCreate copies a non-null item key, so the tracker label shows an empty
	 * key rather than the text null.
	 */
	private String itemKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_gallery);

		// Callers must pass EXTRA_ITEM holding an Item, because the lines below read its title,
		// parent and key.
		if (getIntent() != null && getIntent().getExtras() != null) {
			item = (Item) getIntent().getExtras().getSerializable(EXTRA_ITEM);
		}

		setContentView(R.layout.image_grid);
		GridView grid = (GridView) findViewById(R.id.grid);
		topBar = (NavBar) findViewById(R.id.topbar);
		topBar.setTitle(item.title);
		// The parent value is passed as the category and cast to String in doInBackground. The
		// result arrives later through setItinerary, so getItineraries returns null until the task
		// finishes.
		new DbItineraryTask().execute(item.parent);

		// Loaded on the main thread before the adapter is created, since getCount and getView read
		// imageList directly.
		imageList = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);
		Log.d(TAG, "Media: " + imageList.size());
		adapter = new GalleryAdapter();
		grid.setAdapter(adapter);
		if (item.key != null) {
			itemKey = item.key;
		}
	}

	public ArrayList<Itinerary> getItineraries() {
		return itineraries;
	}

	public void setItinerary(ArrayList<Itinerary> _itineraries) {
		itineraries = _itineraries;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking runs only once the application singleton exists; for key abc the screen label
		// is [ImageGrid] (abc).
		if (M2aApp.getInstance() != null) {
			M2ATrackersBusiness m2aTrackers = new M2ATrackersBusiness();
			m2aTrackers.trackScreenWithAllTrackers(String.format("[ImageGrid] (%s)", itemKey));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebinds every visible cell when the screen returns, for example from the detail screen.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public Item getItem() {
		return item;
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return imageList.size();
		}

		@Override
		public final Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Positions double as ids, so ids stay stable only while imageList keeps its order.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup container) {
			ImageView imageView;
			// New cells get a fixed width from image_thumbnail_gallery and fill the row height.
			// Recycled cells are cast back to ImageView, so getView must only ever return
			// ImageView instances.
			if (convertView == null) {
				// bounds of grid view image (that's why it's smaller than full screen)
				imageView = new ImageView(ImageGrid.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new GridView.LayoutParams((int) getResources().getDimension(R.dimen.image_thumbnail_gallery),
						GridView.LayoutParams.FILL_PARENT));
			} else {
				imageView = (ImageView) convertView;
			}

			final Media media = imageList.get(position);

			// Media without a thumb URL is not fetched, and a recycled view is cleared instead.
			if (media != null && !TextUtils.isEmpty(media.thumb)) {
				AssetHelper helper = AssetHelper.getInstance(ImageGrid.this);
				helper.fetchBitmapOnThread(ImageGrid.this, media.thumb, imageView, null, null);
			} else {
				imageView.setImageDrawable(null);
			}
			// The listener is replaced on each bind, so a recycled cell opens the position it now
			// shows and not the one it showed before.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remember the selected grid position
					SharedPreferences prefs = ImageGrid.this.getSharedPreferences(PREF_GRIDINDEX, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The preference file and the key share the same name; commit writes
					// synchronously before the detail screen starts.
					editor.putInt(PREF_GRIDINDEX, position);
					editor.commit();

					Intent intent = new Intent(ImageGrid.this, ImageDetailActivity.class);
					// The detail screen reloads the image list from this item's key and selects
					// the same index, so both screens rely on getMedia returning the same order.
					intent.putExtra(ImageDetailActivity.EXTRA_ITEM, (Serializable) item);
					intent.putExtra(ImageDetailActivity.EXTRA_POSITION, position);
					ImageGrid.this.startActivity(intent);
				}
			});

			return imageView;
		}
	}

	/**
	 * Runs the itinerary query off the main thread. onPreExecute and onPostExecute run on the UI
	 * thread and switch the nav bar progress indicator on before the query and off after it.
	 */
	public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {

		DataAdapter dataAdapter = DataAdapter.getInstance(ImageGrid.this);

		@Override
		protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override
		protected ArrayList<Itinerary> doInBackground(Object... params) {
			String category = (String) params[0];
			return dataAdapter.getItinerariesOfCategory(category);
		}

		@Override
		protected void onPostExecute(ArrayList<Itinerary> result) {
			setItinerary(result);
			topBar.showProgress(false);
		}
	}
}
