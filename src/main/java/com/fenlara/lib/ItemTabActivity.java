/*
 * Shows the detail screen for one item inside a TabHost with a single tab and its tab bar hidden.
 * onCreate chooses the layout from a string resource and reads a serialized BaseItem from the
 * intent. It then loads the full Item from DataAdapter, sets up the nav bar, and starts
 * DbItineraryTask to load the itineraries of the item's parent category. The item and the
 * itineraries are exposed through getters. The itineraries stay null until the task's
 * onPostExecute stores them.
 */
package com.fenlara.lib;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlara.lib.app.ItemInfoActivity;
import com.fenlara.lib.app.ItemInfoNewActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.NavBar;

import java.util.ArrayList;

/**
 * Tab view for item detail hosting the item info screen.
 */
public class ItemTabActivity extends TabActivity {
	/**
	 * The intent extra key under which callers put the Serializable BaseItem.
	 */
	public static final String EXTRA_BASEITEM = "com.fenlara.extra.baseitem";

	private static final String TAG = "ItemTab";

	private NavBar topBar;
	/**
	 * Writes the negated favourite flag to the database first, then flips the in-memory flag and
	 * updates the button state. It does nothing when the item was not found.
	 */
	private View.OnClickListener favButtonListener = new View.OnClickListener() {

		@Override public void onClick(View v) {
			if(null != item) {
				DataAdapter da = DataAdapter.getInstance(v.getContext());
				da.setFave(item.key, !item.isfave);
				item.isfave = !item.isfave;

				topBar.setRightBtnSelected(item.isfave);
			}
		}
	};
	private View.OnClickListener facebookButtonListener = new View.OnClickListener() {

		@Override public void onClick(View v) {
		}
	};
	private View.OnClickListener twitterButtonListener = new View.OnClickListener() {

		@Override public void onClick(View v) {
		}
	};
	private Item item;
	private ArrayList<Itinerary> itineraries;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the exact value "itemGallerySquare" selects the new layout. Any other value uses
		// the old one.
		final boolean useNewLayout = getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare");
		
		if (useNewLayout)
			setContentView(R.layout.item_new);
		else
			setContentView(R.layout.item);

		BaseItem baseItem = null;

		if (null != getIntent() && null != getIntent().getExtras()) {
			baseItem = (BaseItem) getIntent().getExtras()
					.getSerializable(EXTRA_BASEITEM);
		}

		if (null != baseItem) {
			DataAdapter da = DataAdapter.getInstance(this);
			// This can be null when the database has no row for the key, so later steps check item
			// before using it.
			item = da.getItem(baseItem.key);

			// The new layout titles the bar with the parent category's title, only when that title
			// is non-empty, and copies it onto the item. It attaches no favourite listener.
			if (useNewLayout) {
				topBar = (NavBar) findViewById(R.id.topbar);
				Category parentCategory = da.getCategory(baseItem.parent);
				if(null != parentCategory && !TextUtils.isEmpty(parentCategory.title)) {
					
					if (topBar != null) {
						topBar.setTitle(parentCategory.title);
					}

					if (item != null) {
						item.categoryTitle = parentCategory.title;
					}
				}
			} else {
				// The old layout titles the bar with the item's own title and wires the favourite
				// toggle, highlighting it when the item is already a favourite.
				topBar = (NavBar) findViewById(R.id.topbar);
				topBar.setTitle(baseItem.title);

				topBar.setRightBtnAction(favButtonListener);
				if (null != item) {
					topBar.setRightBtnSelected(item.isfave);
				}
			}

			if (null != item) {
				// Copies the availability status from the intent's BaseItem onto the loaded Item.
				item.availabilityStatus = baseItem.availabilityStatus;

				// Passes the parent key as the task's only parameter. doInBackground casts
				// params[0] to String.
				new DbItineraryTask().execute(item.parent);
			}
		}

		TabHost tabHost = getTabHost();

		// Tab: Item Info screen
		if (useNewLayout) {
			addTab(tabHost, ItemInfoNewActivity.class, "info",
					R.drawable.bar_info);
		} else {
			addTab(tabHost, ItemInfoActivity.class, "info",
					R.drawable.bar_info);
		}

		// Hiding the tab widget with a single tab makes the info screen fill the host.
		tabHost.getTabWidget().setVisibility(View.GONE);
		tabHost.setCurrentTab(0);
	}

	public Item getItem() {
		return item;
	}

	public ArrayList<Itinerary> getItineraries() {
		return itineraries;
	}

	public void setItinerary(ArrayList<Itinerary> itineraries) {
		this.itineraries = itineraries;
	}

	/**
	 * The tab indicator is inflated from tab_item_indicator, with the drawable as its icon and the
	 * tag as its label. The tab content launches activityClass.
	 */
	private void addTab(TabHost tabHost, Class<?> activityClass, String tag,
			int resId) {
		Intent intent = new Intent().setClass(this, activityClass);

		View tabview = LayoutInflater.from(this).inflate(
				R.layout.tab_item_indicator, tabHost.getTabWidget(), false);
		ImageView iconImg = (ImageView) tabview.findViewById(R.id.tab_item_icon);
		iconImg.setImageDrawable(getResources().getDrawable(resId));
		TextView labelTxt = (TextView) tabview
				.findViewById(R.id.tab_item_title);
		labelTxt.setText(tag);

		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent));
	}

	// delegate search to the parent activity
	@Override public boolean onSearchRequested() {
		return getParent().onSearchRequested();
	}

	/**
	 * Shows nav bar progress while the category's itineraries load off the UI thread. It then
	 * stores the result through setItinerary on the UI thread and hides the progress.
	 */
	public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {

		DataAdapter da = DataAdapter.getInstance(ItemTabActivity.this);

		@Override protected void onPreExecute() {
			topBar.showProgress(true);
		}

		@Override protected ArrayList<Itinerary> doInBackground(Object... params) {
			String key = (String) params[0];

			return da.getItinerariesOfCategory(key);
		}

		@Override protected void onPostExecute(ArrayList<Itinerary> result) {
			setItinerary(result);

			topBar.showProgress(false);
		}
	}
}
