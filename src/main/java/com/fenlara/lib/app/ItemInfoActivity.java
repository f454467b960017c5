/*
 * Shows the detail screen for one item taken from the parent ItemTabActivity, and casts that tab's
 * own parent to MainActivity to open map and image grid screens. onCreate fills the header image
 * or icon, the audio player, the video button, event dates, the address with map and driving
 * links, contact icons, hours, price, extra text, the HTML description and the website link,
 * hiding each block whose data is absent. Audio is loaded by an AsyncTask that picks the item's
 * first audio media. Taps that open another screen, other than the video button, stop the player
 * and reload it. When enabled by config, a text-to-speech engine is created in onCreate or onStart
 * and released in onStop, and once it initialises it shows a button that reads the description
 * aloud. onStart and the pause/resume pair report the screen to the tracker and Facebook loggers.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.ImageHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.addons.M2AddonsConstants;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class ItemInfoActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Log tag used by onInit when the TTS engine cannot start or cannot use the language.
	 */
	private final String TAG = "ItemInfo";
	/**
	 * Null whenever the engine is disabled by config, released by onStop, or shut down after a
	 * failed init.
	 */
	private TextToSpeech myTTS;
	private String itemKey;
	/**
	 * Kept from onCreate so onStart, startVideo and the TTS handler can read the same item later.
	 */
	private Item myItem;
	private AssetHelper assetHelper;
	private AudioPlayer player;
	/**
	 * Tells stopAudio whether to reload the player after stopping it. onDestroy clears it so
	 * nothing is reloaded.
	 */
	private boolean hasAudio;
	/**
	 * Action name sent to every tracker when the user taps the phone icon.
	 */
	private static final String PHONETO = "phoneto";

	/**
	 * Created at the end of onCreate, which always runs before onStart, where logEvent uses it.
	 */
	private AppEventsLogger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info);
		assetHelper = AssetHelper.getInstance(this);
		// The item comes from the enclosing tab host, so this activity only works when hosted by
		// ItemTabActivity.
		Item item = ((ItemTabActivity) getParent()).getItem();
		myItem = item;
		itemKey = item.key;

		// top thumb
		if (item.nimages > 0) {
			// When nimages is positive but iconFull is null, this branch leaves the top container
			// at its layout defaults.
			if (item.iconFull != null) {
				RelativeLayout container = (RelativeLayout) findViewById(R.id.top_container);
				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) container
						.getLayoutParams();
				// The image area is made half as tall as the screen is wide, so a 1080 px wide
				// display gives a 540 px high header.
				params.height = (int) (getWindowManager().getDefaultDisplay()
						.getWidth() / 2f);
				container.setLayoutParams(params);
				findViewById(R.id.icon_thumb).setVisibility(View.INVISIBLE);
				List<Media> images = DataAdapter.getInstance(this).getMedia(
						item.key, Media.TYPE_IMAGE);
				ImageView thumb = (ImageView) findViewById(R.id.thumb);
				// The first image media is used as the header, loaded off the UI thread and
				// cropped to keep its bottom part.
				assetHelper.fetchBitmapOnThread(this, images.get(0).url, thumb,
						new AssetHelper.ImageSetter() {
							@Override
							public void setImage(ImageView iv, Drawable image) {
								ImageHelper.transformImageToCropBottom(iv,
										image);
							}
						});
				// The overlay stays only when the item is not a story or has an email or phone,
				// which are the cases where those icons appear over the image.
				if (item.isStory() && !item.hasEmail() && !item.hasTelephone()) {
					findViewById(R.id.thumb_overlay).setVisibility(
							View.INVISIBLE);
				}
				thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopAudio();
						// A single image opens straight in ImageDetailActivity with the whole item
						// passed as a Serializable extra. Several images open the grid in
						// MainActivity instead.
						if (item.nimages == 1) {
							Intent intent = new Intent(ItemInfoActivity.this,
									ImageDetailActivity.class);
							intent.putExtra("com.fenlara.extra.galleryitem",
									(Serializable) item);
							startActivity(intent);
						} else if (item.nimages > 1) {
							((MainActivity) getParent().getParent())
									.showImageGrid(item);
						}
					}
				});
			}
		} else if (item.iconSquare != null
				&& (item.isPoi() || item.isEvent() || item.hasEmail() || item
						.hasTelephone())) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.top_container);
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) container
					.getLayoutParams();
			// Without a full image, the square icon sits in a container sized to its content, and
			// the overlay is hidden.
			params.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			container.setLayoutParams(params);
			findViewById(R.id.thumb_overlay).setVisibility(View.INVISIBLE);
			ImageView iconThumb = (ImageView) findViewById(R.id.icon_thumb);
			assetHelper.fetchBitmapOnThread(this, item.iconSquare, iconThumb,
					null);
			// This is a resource id, not a color value, so each view gets it through getColor.
			// Video-only items switch to white because the
			// video block below paints the container black.
			int textColor = R.drawable.config_color_iteminfo_font;
			if (item.nvideos > 0 && item.nimages == 0) {
				textColor = android.R.color.white;
			}
			((ItemDistance) findViewById(R.id.distance))
					.setTextColor(getResources().getColor(textColor));
			((TextView) findViewById(R.id.address)).setTextColor(getResources()
					.getColor(textColor));
			((TextView) findViewById(R.id.event)).setTextColor(getResources()
					.getColor(textColor));
		} else {
			// May be undone by the video block below, which makes the container visible again
			// whenever the item has videos.
			findViewById(R.id.top_container).setVisibility(View.GONE);
		}

		// player
		player = (AudioPlayer) findViewById(R.id.player);
		if (item.naudios > 0) {
			hasAudio = true;
			// Loads asynchronously. The player container is shown at once, and the player receives
			// its source when the task finishes.
			new AudioLoader().execute();
			findViewById(R.id.player_container).setVisibility(View.VISIBLE);
		} else {
			hasAudio = false;
			findViewById(R.id.player_container).setVisibility(View.GONE);
		}

		// Text to speak
		if (getResources().getBoolean(R.bool.config_enable_tts)) {
			myTTS = new TextToSpeech(getApplicationContext(), this);
		}

		// video preview
		ImageView iconVideo = (ImageView) findViewById(R.id.video_icon);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.top_container);
		// Runs after the header block, so a video always wins: the container becomes visible with
		// a black background even if it was hidden above.
		if (item.nvideos > 0) {
			container.setVisibility(View.VISIBLE);
			container.setBackgroundColor(Color.BLACK);
			iconVideo.setVisibility(View.VISIBLE);
			iconVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startVideo();
				}
			});
		} else {
			iconVideo.setVisibility(View.GONE);
			container.setBackgroundColor(Color.TRANSPARENT);
		}

		// event
		TextView tvEvent = (TextView) findViewById(R.id.event);
		if (item.startDate != null) {
			// Only startDate decides whether the event line is shown. endDate is passed along and
			// may be null.
			tvEvent.setText(StringHelper.eventToString(item.startDate,
					item.endDate));
		} else {
			tvEvent.setVisibility(View.GONE);
		}

		// address & distance
		TextView tvAddress = (TextView) findViewById(R.id.address);
		ItemDistance distanceTxt = (ItemDistance) findViewById(R.id.distance);
		ImageView mapIcon = (ImageView) findViewById(R.id.map);
		ImageView carIcon = (ImageView) findViewById(R.id.drive);

		// The address, distance, map and drive controls appear only for POI items.
		if (item.isPoi()) {
			tvAddress.setText(item.getAddress());
			distanceTxt.setItem(item);
			mapIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					MainActivity act = (MainActivity) getParent().getParent();
					BaseItemList items = new BaseItemList();
					items.add(item);
					// Shows a map holding just this one item, through the MainActivity two levels
					// up.
					act.showMap(items, null);
				}
			});

			carIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					// Opens turn-by-turn navigation to the item's coordinates. If no app handles
					// the URI, a toast is shown instead of a crash.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + item.latitude
									+ "," + item.longitude));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} else {
			tvAddress.setVisibility(View.GONE);
			distanceTxt.setVisibility(View.GONE);
			mapIcon.setVisibility(View.GONE);
			carIcon.setVisibility(View.GONE);
		}

		// icons
		ImageView emailIcon = (ImageView) findViewById(R.id.email);
		if (item.email != null && item.email.length() > 0) {
			emailIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					// Opens a send chooser with the item's address as the only recipient.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { item.email });
					intent.setType("plain/text");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} else {
			emailIcon.setVisibility(View.GONE);
		}

		ImageView telIcon = (ImageView) findViewById(R.id.tel);
		if (item.telephone != null && item.telephone.length() > 0) {
			telIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + item.telephone));

					// Tracker
					M2ATrackersBusiness trackersBusiness = new M2ATrackersBusiness();
					// The call is reported to every tracker with the category title, item title
					// and phoneto action before the dialer opens.
					trackersBusiness.trackEventWithAllTrackers(
							item.categoryTitle, item.title, PHONETO,
							null, null);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(ItemInfoActivity.this,
								R.string.service_unavailable, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} else {
			telIcon.setVisibility(View.GONE);
		}

		ImageView slideshowIcon = (ImageView) findViewById(R.id.slideshow);
		// The slideshow icon is only useful with more than one image, so it is hidden otherwise.
		if (item.nimages > 1) {
			slideshowIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
					((MainActivity) getParent().getParent())
							.showImageGrid(item);
				}
			});
		} else {
			slideshowIcon.setVisibility(View.GONE);
		}

		// more info
		LinearLayout timeContainer = (LinearLayout) findViewById(R.id.timeContainer);
		if (item.hours != null && item.hours.length() > 0) {
			TextView tvTestInfo = (TextView) findViewById(R.id.time_txt);
			tvTestInfo.setText(item.hours);
		} else {
			timeContainer.setVisibility(View.GONE);
		}

		LinearLayout priceContainer = (LinearLayout) findViewById(R.id.price_container);
		if (item.price != null && item.price.length() > 0) {
			TextView tvTestInfo = (TextView) findViewById(R.id.price_txt);
			tvTestInfo.setText(item.price);
		} else {
			priceContainer.setVisibility(View.GONE);
		}

		LinearLayout moreContainer = (LinearLayout) findViewById(R.id.more_container);
		if (item.more != null && item.more.length() > 0) {
			TextView tvTestInfo = (TextView) findViewById(R.id.more_txt);
			tvTestInfo.setText(item.more);
		} else {
			moreContainer.setVisibility(View.GONE);
		}

		// description
		WebView webContent = (WebView) findViewById(R.id.content);
		if (item.description != null && item.description.length() > 0) {
			webContent.getSettings().setJavaScriptEnabled(true);
			webContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The description is wrapped in header and footer HTML from resources and loaded with
			// an empty base URL.
			webContent.loadDataWithBaseURL(
					"",
					getResources()
							.getString(R.string.config_content_html_header)
							+ item.description
							+ getResources().getString(
									R.string.config_content_html_footer),
					"text/html", "utf-8", "");
		} else {
			webContent.setVisibility(View.GONE);
		}

		LinearLayout websiteContainer = (LinearLayout) findViewById(R.id.website_container);
		if (item.url != null && item.url.length() > 0) {
			final String url;
			// The target URL drops everything from the first semicolon on. The label text removes
			// the scheme and a leading www-style prefix, but it is built from the full value, so
			// any text after a semicolon stays in the label.
			String realUrl = item.url.replaceFirst(";.*", "");
			String text = item.url.replaceFirst(".*://", "");
			text = text.replaceFirst("www.", "");
			if (!realUrl.startsWith("http://")
					&& !realUrl.startsWith("https://"))
				url = "http://" + realUrl;
			else
				url = realUrl;
			TextView tvTestInfo = (TextView) findViewById(R.id.website_txt);
			tvTestInfo.setText(text);
			websiteContainer
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopAudio();
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						}
					});
		} else {
			websiteContainer.setVisibility(View.GONE);
		}

		// facebook
		LinearLayout facebookContainer = (LinearLayout) findViewById(R.id.facebook_container);
		// The Facebook and Twitter rows are always hidden, whatever the item holds.
		facebookContainer.setVisibility(View.GONE);

		// twitter
		LinearLayout twitterContainer = (LinearLayout) findViewById(R.id.twitter_container);
		twitterContainer.setVisibility(View.GONE);

		logger = AppEventsLogger.newLogger(this);
	}

	/**
	 * Called before leaving the screen for another view. Stopping and then reloading leaves the
	 * player ready to play the same audio from the beginning when the user returns.
	 */
	private void stopAudio() {
		if (player != null)
			player.stop();

		// reload the item's audio into the player
		if (hasAudio)
			new AudioLoader().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
		// Playback goes on in the background unless MainActivity's shared isAudioStopped flag is
		// set.
		if (player != null && MainActivity.isAudioStopped) {
			player.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	@Override
	public void onDestroy() {
		// The player of a screen that is going away gets no new audio.
		hasAudio = false;
		// Because hasAudio was cleared first, this only stops the player and starts no new
		// AudioLoader.
		stopAudio();
		super.onDestroy();
	}

	/**
	 * Looks up media in the background and hands the result to the player on the UI thread.
	 */
	private class AudioLoader extends AsyncTask<String, Void, Media> {
		@Override
		protected Media doInBackground(String... urls) {
			// Only the first audio media of the item is used.
			List<Media> medias = DataAdapter.getInstance(ItemInfoActivity.this)
					.getMedia(itemKey, Media.TYPE_AUDIO);
			if (medias != null && medias.size() > 0) {
				return medias.get(0);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Media media) {
			if (media != null) {
				File file = assetHelper.getAudioFileFromUrl(media.url);
				// A local copy is used when one exists and can be read. Otherwise the player
				// streams from the remote URL.
				if (file != null && file.exists() && file.canRead()) {
					player.load(file.getAbsolutePath(), media.caption);
				} else {
					player.load(media.url, media.caption);
				}
			} else {
				// Shown when the item claims audio but the database returns none.
				player.setTextStatus("Error");
			}
		}
	}

	private void startVideo() {
		List<Media> videos = DataAdapter.getInstance(this).getMedia(itemKey,
				Media.TYPE_VIDEO);
		// Only called from the video icon, which is shown only when nvideos is positive, and the
		// first video is opened in an external viewer.
		Media video = videos.get(0);
		Intent pin = new Intent(Intent.ACTION_VIEW, Uri.parse(video.url));
		startActivity(pin);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The engine onStop released is made again when the screen comes back.
		if (myTTS == null && getResources().getBoolean(R.bool.config_enable_tts)) {
			myTTS = new TextToSpeech(getApplicationContext(), this);
		}
		M2ATrackersBusiness trackersBusiness = new M2ATrackersBusiness();
		// The screen name takes the form "[Item] title (key)".
		trackersBusiness.trackScreenWithAllTrackers(String.format("[Item] %s (%s)", myItem.title,
				itemKey));

		// facebook log
		Category category = DataAdapter.getInstance(this).getCategory(myItem.parent);
		Bundle params = new Bundle();
		params.putString("FBAppEventParameterNameCategory", category.title);
		params.putString("FBAppEventParameterNameItem", myItem.title);
		logger.logEvent("FBAppEventOpenPoi", params);

		//adjust log
		if (!getString(R.string.adjust_event_poi).isEmpty()) {
		    trackersBusiness.trackEvent(getString(R.string.adjust_event_poi), null, null, null, null,
		    		M2AddonsConstants.TRACKER_NAMES.adjust);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// myTTS is set to null after shutdown, and the speak handler checks for null before each
		// use until onStart makes a new engine.
		if (myTTS != null) {
			// Don't forget to shutdown!
			myTTS.stop();
			myTTS.shutdown();
			myTTS = null;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Search is handled by the hosting tab activity.
		return getParent().onSearchRequested();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The TTS language follows the app's language setting. If its data is missing or
			// unsupported, the engine is shut down and speak_container is never made visible.
			Locale locale = new Locale(((M2aApp) getApplication()).getLanguage());
			int result = myTTS.setLanguage(locale);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(TAG, "This Language is not supported");
				myTTS.shutdown();
				myTTS = null;
			} else {
				// The HTML description is turned into plain text once, when the engine
				// initialises, and that text is what gets spoken.
				final String text = myItem.description != null
						? Html.fromHtml(myItem.description).toString() : "";
				View speakContainer = findViewById(R.id.speak_container);
				speakContainer.setVisibility(View.VISIBLE);
				speakContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myTTS != null && myItem.description != null && myItem.description.length() > 0) {
							// The button toggles: a tap while speaking stops, and otherwise the
							// text is spoken with QUEUE_FLUSH, replacing anything queued.
							if (myTTS.isSpeaking()) {
								myTTS.stop();
							} else {
								myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
				});
			}
		} else {
			Log.e(TAG, "Initilization Failed!");
			// On a failed init the engine is released and the speak button stays hidden.
			if (myTTS != null)
				myTTS.shutdown();
			myTTS = null;
		}
	}

}
