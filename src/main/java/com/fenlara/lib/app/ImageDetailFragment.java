/*
 * Shows one image page, with an optional caption, for the pager in ImageDetailActivity.
 * newInstance stores the URL and caption in the argument Bundle and onCreate reads them back.
 * onCreateView inflates the layout and hides an empty caption. onActivityCreated then passes the
 * URL and image view to AssetHelper and attaches the host as the click listener. That work waits
 * for onActivityCreated because the image view exists only after onCreateView, and onDestroy
 * clears the drawable again.
 */
package com.fenlara.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.lib.R;
import com.fenlara.lib.imageutil.TouchImageViewLocal;
import com.fenlara.lib.imageutil.Utils;
import com.fenlara.lib.util.AssetHelper;

public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String IMAGE_CAPTION_EXTRA = "extra_image_caption";
	private String mImageUrl;
	private String mImageCaption;
	private TouchImageViewLocal mImageView;

	/**
	 * Values go through setArguments rather than fields, so the framework can recreate the
	 * fragment with the same URL and caption, as FragmentStatePagerAdapter does when it restores
	 * pages.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String caption) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putString(IMAGE_CAPTION_EXTRA, caption);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mImageUrl = getArguments().getString(IMAGE_DATA_EXTRA);
			mImageCaption = getArguments().getString(IMAGE_CAPTION_EXTRA);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (TouchImageViewLocal) v.findViewById(R.id.imageView);
		TextView captionView = (TextView) v.findViewById(R.id.captionView);
		// A null or zero-length caption sets the view to GONE, so it takes no space in the layout.
		if (mImageCaption == null || mImageCaption.length() == 0) {
			captionView.setVisibility(View.GONE);
		} else {
			captionView.setText(mImageCaption);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		if (activity != null) {

			// The image is fetched only when the host is ImageDetailActivity; under any other host
			// the view stays empty.
			if (ImageDetailActivity.class.isInstance(activity)) {
				AssetHelper helper = AssetHelper.getInstance(activity);
				helper.fetchBitmapOnThread(activity, mImageUrl, mImageView, null, null);
			}

			// When the host implements OnClickListener, taps on the image reach it; in
			// ImageDetailActivity that toggles low profile mode.
			if (View.OnClickListener.class.isInstance(activity) && Utils.hasHoneycomb()) {
				mImageView.setOnClickListener((View.OnClickListener) activity);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
	}

	/**
	 * Returns the image view's zoom state, or false before the view has been created.
	 */
	public boolean isPageChangeable() {
		if (mImageView != null) {
			return mImageView.isZoomed();
		} else {
			return false;
		}
	}

}
