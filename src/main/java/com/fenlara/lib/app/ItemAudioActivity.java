/*
 * Lists the audio media of the item shown by the enclosing ItemTabActivity and plays the tapped
 * entry in an AudioPlayer view. onCreate gets the Item from the parent activity, starts loading
 * its square icon, loads the audio list and binds AudiolistAdapter, which shows each entry's
 * caption. onListItemClick plays a local file path when a readable copy exists and the URL
 * otherwise. onStart reports the screen to the trackers with the item key.
 */
package com.fenlara.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.AudioPlayer;

import java.io.File;
import java.util.List;

public class ItemAudioActivity extends ListActivity {

	private static final String TAG = "ItemAudio";
	public static final String EXTRA_ITEM = "com.fenlara.extra.audioitem";
	private List<Media> audioList;
	private AssetHelper assetHelper;
	private AudioPlayer player;
	private String itemKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_audio);
		assetHelper = AssetHelper.getInstance(this);

		player = (AudioPlayer) findViewById(R.id.player);

		// Requires the parent activity to be an ItemTabActivity; any other parent makes this cast
		// throw, and a missing parent throws a NullPointerException.
		Item item = ((ItemTabActivity) getParent()).getItem();
		assetHelper.fetchBitmapOnThread(this, item.iconSquare, ((ImageView) findViewById(R.id.icon)), null);

		audioList = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_AUDIO);
		Log.d(TAG, "Media: " + audioList.size());
		AudiolistAdapter audioAdapter = new AudiolistAdapter();
		((ListView) findViewById(android.R.id.list)).setAdapter(audioAdapter);
		// itemKey stays empty when the key is null, so the tracker label never contains the text
		// null.
		if (item.key != null) {
			itemKey = item.key;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		M2ATrackersBusiness m2aTrackers = new M2ATrackersBusiness();
		// For key abc the screen label is [Audio] (abc).
		m2aTrackers.trackScreenWithAllTrackers(String.format("[Audio] (%s)", itemKey));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List positions map straight onto audioList, because the adapter serves the list's
		// entries in order.
		final Media media = audioList.get(position);
		// Prefer a readable local copy of the audio file over streaming the url
		File file = assetHelper.getAudioFileFromUrl(media.url);
		if (file != null && file.exists() && file.canRead()) {
			// Both branches pass the same caption, so the player shows the same title for a local
			// copy and for a stream.
			player.load(file.getAbsolutePath(), media.caption);
		} else {
			player.load(media.url, media.caption);
		}
	}

	public class AudiolistAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AudiolistAdapter() {
			inflater = LayoutInflater.from(ItemAudioActivity.this);
		}

		@Override
		public final int getCount() {
			return audioList.size();
		}

		@Override
		public final Object getItem(int position) {
			return audioList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the caption is set on every call to replace the text of
			// whatever media the row showed before.
			Media media = (Media) getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.audio_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(media.caption);
			return convertView;
		}
	}
}
