package com.fenlara.lib.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.imageutil.Utils;
import com.fenlara.lib.storage.database.DataAdapter;

import java.util.List;

/**
 * Full-screen pager over the item's image media. Tapping a page toggles low profile mode, and the
 * action bar hides or shows with that flag.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

	public static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Same key string as ImageGrid.EXTRA_ITEM, so either constant reaches the same extra.
	 */
	public final static String EXTRA_ITEM = "com.fenlara.extra.galleryitem";
	public final static String EXTRA_POSITION = "com.fenlara.extra.galleryposition";

	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	private List<Media> list;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up ViewPager and backing adapter
		setContentView(R.layout.image_detail_pager);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Half the longer screen side. For example, a 1080x1920 display gives 960.
		int maxSize = ((screenHeight > screenWidth) ? screenHeight : screenWidth) / 2;

		Item item = (getIntent() != null && getIntent().getExtras() != null) ? (Item) getIntent().getExtras().getSerializable(EXTRA_ITEM) : null;
		list = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);
		// The page count is fixed here from list.size(). The list must not change afterwards, or
		// getCount and getItem disagree.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), list.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps two pages on each side of the current one alive, so neighbouring images are
		// already loaded when swiping.
		mPager.setOffscreenPageLimit(2);

		// Set up activity to go full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Enable some additional newer visibility and ActionBar features to create a more
		// immersive photo viewing experience
		if (Utils.hasHoneycomb()) {
			final ActionBar actionBar = getActionBar();

			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);

				// Start low profile mode and hide ActionBar
				mPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
							actionBar.hide();
						} else {
							actionBar.show();
						}

					}

				});
				mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				// Also hidden directly, so the bar does not depend only on the listener callback
				// to start hidden.
				actionBar.hide();
			}
		}

		// -1 means no position was sent, and the pager stays on the first page.
		int pos = getIntent().getIntExtra(EXTRA_POSITION, -1);
		if (pos != -1) {
			mPager.setCurrentItem(pos);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		// Toggle low profile mode
		if ((mPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as a memory
	 * optimization. This is the proper way to use FragmentAdapters when the number of Fragments
	 * could potentially blow up. This is because FragmentPagerAdapter keeps ever view in memory,
	 * whereas the StatePagerAdapter destroy fragments as the user scrolls, allowing the Bundle to be
	 * garbage collected.
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// The position ranges over 0..mSize-1 and indexes the activity's list directly.
			Media media = list.get(position);
			return ImageDetailFragment.newInstance(media.url, media.caption);
		}
	}
}
