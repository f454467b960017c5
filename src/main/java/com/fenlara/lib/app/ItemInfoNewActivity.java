/*
 * Shows the detail screen for one item hosted inside a tab activity. onCreate takes the item from
 * the parent ItemTabActivity, shows or hides each layout section by the item's data, and wires
 * click handlers for images, video, contact, website, booking, favourites and map. DataAdapter
 * supplies the category, the media lists and the favourite writes. Audio media is looked up on an
 * AsyncTask and loaded into the AudioPlayer, and stopAudio reloads it after every stop. Text to
 * speech is created in onCreate or onStart, set up in onInit and released in onStop, and the
 * speaker click handler reads the same myTTS field.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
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
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.m2acore.addons.M2AddonsConstants;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own TextToSpeech init listener, so every engine it creates reports back to
 * onInit. It must run inside an ItemTabActivity whose parent is a MainActivity, because both
 * parents are cast directly.
 */
public class ItemInfoNewActivity extends Activity implements TextToSpeech.OnInitListener {
    /**
     * Log tag used by onInit and previewLoader.
     */
    private final String TAG = "ItemInfo";
    /**
     * Action label sent to all trackers when a call is started from the phone icon or the overlay
     * call button.
     */
    private static final String PHONETO = "phoneto";
    /**
     * Action label sent to all trackers when the booking button is pressed.
     */
    private static final String BOOKNOW = "booknow";
    /**
     * Copy of the item key, read by AudioLoader and startVideo to look up media of that item.
     */
    private String itemKey;
    /**
     * Found once in onCreate. It is null-checked in stopAudio and onPause, and AudioLoader loads
     * media into it.
     */
    private AudioPlayer player;
    /**
     * The same item object onCreate takes from the parent, kept for onStart, onInit and the
     * booking listener.
     */
    private Item myItem;
    /**
     * Parent category read from the database. Only its title is used, as an event parameter.
     */
    private Category categoryItem;
    /**
     * True when the item has audio, so stopAudio reloads the track after stopping. onDestroy
     * clears it.
     */
    private boolean hasAudio;
    /**
     * Null whenever no usable engine exists: when the feature is off, after onStop, or after a
     * failed init or language check.
     */
    private TextToSpeech myTTS;
    /**
     * Set as the last step of onCreate. onStart and the booking listener call it without a null
     * check, so it must stay assigned before either can run.
     */
    private AppEventsLogger logger;

    private AssetHelper assetHelper;

    /**
     * Builds the whole screen in one pass, and each section is hidden when its data is missing.
     * The order of the steps matters only for the overlay: the booking or call setup may hide the
     * price row that the earlier price step showed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_info_new);
        assetHelper = AssetHelper.getInstance(this);

        // The item comes from the hosting tab activity and not from this activity's intent.
        final Item item = ((ItemTabActivity) getParent()).getItem();
        myItem = item;
        itemKey = item.key;

        // When favourites are turned off, an item with a phone, booking link or map position keeps
        // the overlay for those buttons and loses only the favourite control. Any other item loses
        // the whole overlay.
        if (!AssetHelper.hasFavourites(this)) {
            // NASCONDO
            if (item.hasTelephone() || item.hasBookingLink() || item.isPoi()) {
                findViewById(R.id.fav_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.gate_overlay).setVisibility(View.GONE);
            }
        }

        // Looked up by the item's parent key. Its title is read in onStart and in the booking
        // listener.
        categoryItem = DataAdapter.getInstance(this).getCategory(myItem.parent);
        // Manage Item Availability
        manageAvailabilityView(myItem);

        // Manage images
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_container);
        final ImageView thumb = (ImageView) findViewById(R.id.thumb);
        // An item with images but no full icon gets no header changes, so the layout defaults stay
        // in place.
        if (item.nimages > 0) {
            if (item.iconFull != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                // Setting the height to the display width makes the header square. For example, a
                // 1080 pixel wide screen gives a 1080 by 1080 header.
                int width = getWindowManager().getDefaultDisplay().getWidth();
                layoutParams.height = width;
                topLayout.setLayoutParams(layoutParams);
                // hide dummy image here is an image
                findViewById(R.id.dummy_image).setVisibility(View.GONE);
                DataAdapter da = DataAdapter.getInstance(this);
                List<Media>  mediaList = da.getMedia(item.key, Media.TYPE_IMAGE);
                // The first image media of the item becomes the header preview.
                Media m = mediaList.get(0);
                previewLoader(assetHelper, this, m.url, thumb, width);
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopAudio();
                        // One image opens a full-screen detail view with the item passed as a
                        // Serializable extra. More than one opens the image grid of the top-level
                        // MainActivity.
                        if (item.nimages == 1) {
                            Intent intent = new Intent(ItemInfoNewActivity.this, ImageDetailActivity.class);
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
        } else {
            // With no images, the title bar switches to black text on white, and the image buttons
            // row is hidden.
            if (thumb!=null) {
                thumb.setVisibility(View.GONE);
            }
            findViewById(R.id.title_container).setBackgroundColor(Color.WHITE);
            TextView tw = (TextView) findViewById(R.id.title);
            tw.setTextColor(Color.BLACK);
            findViewById(R.id.button_container).setVisibility(View.GONE);
        }

        // Manage videos
        ImageView video = (ImageView) findViewById(R.id.video_icon);
        RelativeLayout rr = (RelativeLayout) findViewById(R.id.top_container);
        if (item.nvideos > 0) {
            // A video-only item gets the same square header as an image item, so the video icon
            // has room on the black background.
            if (item.nimages == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rr.getLayoutParams();
                int width = getWindowManager().getDefaultDisplay().getWidth();
                layoutParams.height = width;
                rr.setLayoutParams(layoutParams);
            }

            rr.setVisibility(View.VISIBLE);
            rr.setBackgroundColor(Color.BLACK);

            video.setVisibility(View.VISIBLE);
            video.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startVideo();
                }
            });
        } else {
            video.setVisibility(View.GONE);
            rr.setBackgroundColor(Color.TRANSPARENT);
        }
        ImageView slideshow = (ImageView) findViewById(R.id.slideshow);
        // The slideshow button is shown only for two or more images, since a single image already
        // opens from the thumbnail.
        if (item.nimages > 1) {
            slideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopAudio();
                    ((MainActivity) getParent().getParent()).showImageGrid(item);
                }
            });
        } else {
            slideshow.setVisibility(View.GONE);
        }

        // Manage Event
        LinearLayout eventT = (LinearLayout) findViewById(R.id.event_container);
        if (item.isEvent()) {
            TextView eventTimeView = (TextView) findViewById(R.id.event);
            // The event row stays visible even without a start date. It then keeps the layout's
            // text.
            if (item.startDate != null) {
                eventTimeView.setText(StringHelper.eventToString(item.startDate, item.endDate));
            }
        } else {
            eventT.setVisibility(View.GONE);
        }

        // manage title container
        manageTitleBar(item);

        // Add audio
        player = (AudioPlayer) findViewById(R.id.player);

        // The audio lookup runs off the main thread, and the player row is shown at once while the
        // track loads.
        if (item.naudios > 0) {
            hasAudio = true;
            new AudioLoader().execute();
            findViewById(R.id.player_container).setVisibility(View.VISIBLE);
        } else {
            hasAudio = false;
            findViewById(R.id.player_container).setVisibility(View.GONE);
        }

        // Text To Speech
        if (getResources().getBoolean(R.bool.config_enable_tts)) {
            this.myTTS = new TextToSpeech(getApplicationContext(), this);
        }

        // add address if any
        if (item.isPoi()) {
            TextView address = (TextView) findViewById(R.id.address);
            address.setText(item.getAddress());
        } else {
            findViewById(R.id.address).setVisibility(View.GONE);
        }

        // add small description
        WebView webContent = (WebView) findViewById(R.id.content);
        // The description is trimmed and wrapped between the HTML header and footer string
        // resources. It is loaded with no base URL, as UTF-8 HTML, with JavaScript on.
        if (item.description != null && item.description.length() > 0) {
            webContent.getSettings().setJavaScriptEnabled(true);
            webContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webContent.setVisibility(View.VISIBLE);
            webContent.loadDataWithBaseURL(null,
                    getResources().getString(R.string.config_content_html_header) +
                            item.description.trim() +
                    getResources().getString(R.string.config_content_html_footer), 
                    "text/html", "UTF-8", null);
        } else {
            webContent.setVisibility(View.GONE);
        }

        LinearLayout timeL = (LinearLayout) findViewById(R.id.time_container);
        if (item.hours != null && item.hours.length() > 0) {
            final TextView time = (TextView) findViewById(R.id.time_txt);
            time.setText(item.hours);
        } else {
            timeL.setVisibility(View.GONE);
        }

        // add price info, if available
        LinearLayout priceL = (LinearLayout) findViewById(R.id.price_container);
        if (item.price != null && item.price.length() > 0) {
            final TextView price = (TextView) findViewById(R.id.price_txt);
            price.setText(item.price);
        } else {
            priceL.setVisibility(View.GONE);
        }

        // add more info, if available
        LinearLayout moreL = (LinearLayout) findViewById(R.id.more_container);
        if (item.more != null && item.more.length() > 0) {
            final TextView more = (TextView) findViewById(R.id.more_txt);
            more.setText(item.more);
        } else {
            moreL.setVisibility(View.GONE);
        }

        // link a telephone number if available
        final ImageView phone = (ImageView) findViewById(R.id.telephone_icon);
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // tracker category is the item's category title in brackets, so "Hotels" is sent as
        // "[Hotels]".
        if (item.hasTelephone()) {
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + item.telephone));
                    M2ATrackersBusiness m2aTrackersBusiness = new M2ATrackersBusiness();
                    m2aTrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, PHONETO, null, null);
                    try {
                        // Devices with no app for the intent show a toast instead of crashing.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ItemInfoNewActivity.this,
                                R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            phone.setVisibility(View.GONE);
        }

        final ImageView email = (ImageView) findViewById(R.id.email_icon);
        if (item.hasEmail()) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    // The address goes in EXTRA_EMAIL as a one-element array, which is the type
                    // that extra expects.
                    Intent t = new Intent(Intent.ACTION_SEND);
                    t.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{item.email});
                    t.setType("plain/text");
                    try {
                        startActivity(t);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ItemInfoNewActivity.this,
                                R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            email.setVisibility(View.GONE);
        }

        final ImageView website = (ImageView) findViewById(R.id.website_icon);
        if (item.hasWebSite()) {
            // formatUrl returns null only for a null or empty URL. In that case no click listener
            // is attached.
            final String urlString = formatUrl(item.url);
            if (urlString != null) {
                website.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAudio();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(urlString));
                        startActivity(intent);
                    }
                });
            }
        } else {
            website.setVisibility(View.GONE);
        }
        // The overlay helper only finds and changes views of this activity's layout, so it can be
        // made at any point after setContentView.
        final GateOverlayHelper overlayHelper = new GateOverlayHelper();
        // switchFavSelector flips the layout's starting selection state. A single call here marks
        // an item that is already a favourite.
        if (item.isfave) {
            overlayHelper.switchFavSelector();
        }
        overlayHelper.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DataAdapter adapter = DataAdapter.getInstance(v.getContext());
                // The database is written first with the negated flag, and then the in-memory item
                // is flipped to match. Both reads of isfave therefore see the old value and agree.
                adapter.setFave(item.key, !item.isfave);
                item.isfave = !item.isfave;
                overlayHelper.switchFavSelector();
            }
        });
        // Link booking URL
        if (item.hasBookingLink()) {
            overlayHelper.setBookNowListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final M2ATrackersBusiness m2aTrackersBusiness = new M2ATrackersBusiness();
                    m2aTrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, BOOKNOW, null, null);

                    // log FB event
                    Bundle eventParameters = new Bundle();
                    eventParameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
                    eventParameters.putString("FBAppEventParameterNameItem", myItem.title);
                    logger.logEvent("FBAppEventBookNow", eventParameters);

                    // The extra single-tracker event is sent only when its event token resource is
                    // non-empty.
                    if (!getString(R.string.adjust_event_book).isEmpty()) {
                        m2aTrackersBusiness.trackEvent(
                                getString(R.string.adjust_event_book), null, null, null, null,
                                M2AddonsConstants.TRACKER_NAMES.adjust);
                    }

                    // The booking link goes through the same cleanup as the website URL before it
                    // is opened.
                    String s = formatUrl(item.bookingLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(s));
                    startActivity(intent);
                }
            });

            // A short price moves into the overlay button label, and the separate price row is
            // hidden. For example, "12 EUR" (6 characters) moves, while "from 120 EUR" (12
            // characters) keeps its own row.
            if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
                findViewById(R.id.price_container).setVisibility(View.GONE);
                overlayHelper.setBookingNowText(item.price);
            }
        }
        // link a telephone if available
        else if (item.hasTelephone()) {
            // The phone icon in the contact row is hidden because the overlay button now makes the
            // call.
            findViewById(R.id.telephone_icon).setVisibility(View.GONE);
            overlayHelper.setBookingNowImage(R.drawable.ico_new_phone);
            overlayHelper.setBookingNowText(R.string.overlay_call_text);

            overlayHelper.setBookNowListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + item.telephone));
                    M2ATrackersBusiness m2aTrackersBusiness = new M2ATrackersBusiness();
                    m2aTrackersBusiness.trackEventWithAllTrackers(String.format("[%s]", item.categoryTitle), item.title, PHONETO, null, null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ItemInfoNewActivity.this,
                                R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // This uses the same short-price rule as the booking branch. When it applies, the
            // price text replaces the call label set just above.
            if (item.price != null && item.price.length() > 0 && item.price.length() < 8) {
                findViewById(R.id.price_container).setVisibility(View.GONE);
                overlayHelper.setBookingNowText(item.price);
            }
        } else {
            overlayHelper.hideBookNow();
        }

        if (item.isPoi()) {
            overlayHelper.setShowMapListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopAudio();
                    MainActivity main = (MainActivity) getParent().getParent();
                    BaseItemList bs = new BaseItemList();
                    bs.add(item);
                    // The item key is saved to preferences before the map opens. The map receives
                    // a list holding only this item.
                    registerItemInSharedPref(item);
                    main.showMap(bs, null);
                }
            });
        } else {
            overlayHelper.hideShowMap();
        }

        // Facebook SDK
        logger = AppEventsLogger.newLogger(this);
    }

    /**
     * Stores only the item key, through the application instance rather than this activity.
     */
    private void registerItemInSharedPref(Item item) {
        M2APreferenceHelper.saveMapClickedItem(M2aApp.getInstance(), item.key);
    }

    /**
     * The availability view may be absent from the layout, so a missing view is skipped. Only
     * items with a non-zero external id show a status.
     */
    private void manageAvailabilityView(Item item) {
        AvailableView bookteamSportView = (AvailableView) findViewById(R.id.availableview);

        if (bookteamSportView != null) {
            if (item.externalId != 0) {
                bookteamSportView.setAvailabilityStatus(item.availabilityStatus);
            } else {
                bookteamSportView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the title and, for items with a map position, the distance view and a navigation
     * action.
     */
    private void manageTitleBar(final Item item) {
        final TextView title = (TextView) findViewById(R.id.title);
        if (item.title != null) {
            title.setText(item.title);
        }
        if (item.isPoi()) {
            ItemDistance distance = (ItemDistance) findViewById(R.id.distance);
            distance.setItem(item);
            ImageView drive = (ImageView) findViewById(R.id.drive);
            LinearLayout drive_container = (LinearLayout) findViewById(R.id.drive_container);
            // One listener serves both the drive icon and its container, so a tap anywhere on the
            // row starts navigation to the item's latitude and longitude.
            View.OnClickListener driveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ItemInfoNewActivity.this,
                                R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            };
            drive.setOnClickListener(driveListener);
            drive_container.setOnClickListener(driveListener);
        } else {
            findViewById(R.id.drive_container).setVisibility(View.GONE);
        }
    }

    /**
     * Stopping also rewinds. When the item has audio, a new AudioLoader loads the first track
     * again, so the player is ready from the start. Every click handler that leaves the screen
     * calls this first.
     */
    private void stopAudio() {
        if (player != null) {
            player.stop();
        }
        if (hasAudio) {
            new AudioLoader().execute();
        }
    }

    /**
     * Loads the first audio media of the item into the player.
     */
    private class AudioLoader extends AsyncTask<String, Void, Media> {
        /**
         * A cached copy is used only when it exists and is readable. Otherwise the player is given
         * the remote URL. The media caption is passed as the track label in both cases.
         */
        protected void onPostExecute(Media media) {
            if (media != null) {
                File audioCacheFile = assetHelper.getAudioFileFromUrl(media.url);
                if (audioCacheFile != null && audioCacheFile.exists() && audioCacheFile.canRead()) {
                    player.load(audioCacheFile.getAbsolutePath(), media.caption);
                } else {
                    player.load(media.url, media.caption);
                }
            } else {
                // Reached when the item has no audio media in the database.
                player.setTextStatus("Error");
            }
        }

        @Override
        protected Media doInBackground(String... strings) {
            // Only the first audio media is returned. An empty or null list gives null.
            DataAdapter dataAdapter = DataAdapter.getInstance(ItemInfoNewActivity.this);
            List<Media> mediaList = dataAdapter.getMedia(itemKey, Media.TYPE_AUDIO);
            if (mediaList != null && mediaList.size() > 0) {
                return mediaList.get(0);
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume, so the logger sees when this screen is in the
        // foreground.
        AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
        // The player is stopped on pause only when the shared MainActivity flag asks for it.
        // Otherwise audio keeps playing while the screen is hidden.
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
        // hasAudio is cleared first, so this stop does not start another AudioLoader.
        this.stopAudio();
        super.onDestroy();
    }

    private void startVideo() {
        DataAdapter da = DataAdapter.getInstance(this);
        // Opens the first video media URL with ACTION_VIEW and leaves playback to whatever app
        // handles the URL.
        List<Media> mediaList = da.getMedia(itemKey, Media.TYPE_VIDEO);
        Media media = mediaList.get(0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(media.url));
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The engine onStop released is made again when the screen comes back.
        if (myTTS == null && getResources().getBoolean(R.bool.config_enable_tts)) {
            this.myTTS = new TextToSpeech(getApplicationContext(), this);
        }
        // track screen
        M2ATrackersBusiness m2aTrackersBusiness = new M2ATrackersBusiness();
        m2aTrackersBusiness.trackScreenWithAllTrackers(String.format("[Item] %s (%s)", myItem.title, itemKey));

        // log event
        Bundle eventParameters = new Bundle();
        eventParameters.putString("FBAppEventParameterNameCategory", categoryItem.title);
        eventParameters.putString("FBAppEventParameterNameItem", myItem.title);
        logger.logEvent("FBAppEventOpenPoi", eventParameters);

        if (!getString(R.string.adjust_event_poi).isEmpty()) {
            m2aTrackersBusiness.trackEvent(
                    getString(R.string.adjust_event_poi), null, null, null, null,
                    M2AddonsConstants.TRACKER_NAMES.adjust);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The engine is released here and the field nulled. Until onStart makes a new one the
        // speaker click handler finds null and does nothing.
        if (myTTS != null) {
            // stop ends any speech still playing. shutdown then frees the engine, and it can't be
            // used again after that.
            myTTS.stop();
            myTTS.shutdown();
            myTTS = null;
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Search requests go to the hosting tab activity.
        return getParent().onSearchRequested();
    }

    @Override
    public void onInit(int status) {
        // This runs for each engine created in onCreate or onStart, so the speaker click listener
        // is set again each time.
        if (status == TextToSpeech.SUCCESS) {
            M2aApp m2aApp = ((M2aApp) getApplication());

            // The speech language is the app's current language code, not the device locale.
            Locale language = new Locale(m2aApp.getLanguage());

            // If the language is missing or unsupported, the engine is shut down and the speaker
            // container is never made visible.
            int result = myTTS.setLanguage(language);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "This Language is not supported");
                myTTS.shutdown();
                myTTS = null;
            } else {
                // SET DESCRIPTION AS INPUT TEXT
                final String text = myItem.description != null
                        ? Html.fromHtml(myItem.description).toString() : "";

                // FINDVIEW AND ENABLE
                View speaker = findViewById(R.id.speak_container);
                speaker.setVisibility(View.VISIBLE);
                speaker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check covers clicks after onStop has released the engine. An
                        // empty description makes the button do nothing. A second tap while
                        // speaking stops the speech.
                        if (myTTS != null) {
                            if (myItem.description != null && myItem.description.length() > 0) {
                                if (myTTS.isSpeaking()) {
                                    myTTS.stop();
                                } else {
                                    // QUEUE_FLUSH drops anything already queued, so each tap
                                    // starts the description from the beginning.
                                    myTTS.speak(text,
                                            TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "Initilization Failed!");
            // On init failure the engine is shut down and the field nulled so later clicks ignore it.
            if (myTTS != null) {
                myTTS.shutdown();
            }
            myTTS = null;
        }
    }

    /**
     * Groups every lookup and change of the overlay's favourite, booking and map views, all found
     * by id in this activity's layout.
     */
    protected class GateOverlayHelper {
        /**
         * Reads the current selection before flipping it. A selected button is about to become
         * unselected and gets the select prompt in opaque white. An unselected button gets the
         * unselect label in white at about 80 percent alpha.
         */
        public void switchFavSelector() {
            final ImageButton imageView = (ImageButton) findViewById(R.id.fav_image);
            final TextView textView = (TextView) findViewById(R.id.fav_text);
            if (imageView.isSelected()) {
                textView.setText(R.string.overlay_fav_select_text);
                textView.setTextColor(0xFFFFFFFF);
            } else {
                textView.setText(R.string.overlay_fav_unselect_text);
                textView.setTextColor(0xCCFFFFFF);
            }
            // Switch selection state
            imageView.setSelected(!imageView.isSelected());
        }

        /**
         * Two overloads set the same label: this one takes literal text, such as a price, and the
         * next takes a string resource.
         */
        public void setBookingNowText(String string) {
            final TextView textView = (TextView) findViewById(R.id.booknow_text);
            textView.setText(string);
        }

        public void setBookingNowText(int stringId) {
            final TextView textView = (TextView) findViewById(R.id.booknow_text);
            textView.setText(stringId);
        }

        public void setBookingNowImage(int imageId) {
            final ImageButton imageView = (ImageButton) findViewById(R.id.booknow_image);
            imageView.setBackgroundResource(imageId);
        }

        public void hideBookNow() {
            findViewById(R.id.booknow_container).setVisibility(View.GONE);
        }

        public void hideShowMap() {
            findViewById(R.id.showmap_container).setVisibility(View.GONE);
        }

        /**
         * The container and the image inside it both get the listener, so taps on either are
         * handled. The same pattern holds for the booking and map listeners below.
         */
        public void setFavListener(View.OnClickListener onClickListener) {
            findViewById(R.id.fav_container).setOnClickListener(onClickListener);
            findViewById(R.id.fav_image).setOnClickListener(onClickListener);
        }

        public void setBookNowListener(View.OnClickListener onClickListener) {
            findViewById(R.id.booknow_container).setOnClickListener(onClickListener);
            findViewById(R.id.booknow_image).setOnClickListener(onClickListener);
        }

        public void setShowMapListener(View.OnClickListener onClickListener) {
            findViewById(R.id.showmap_container).setOnClickListener(onClickListener);
            findViewById(R.id.showmap_image).setOnClickListener(onClickListener);
        }
    }

    private String formatUrl(String url) {
        String formattedURL = null;
        // some urls have additional value after ';' to remove
        if (url != null && url.length() > 0) {
            formattedURL = url.replaceFirst(";.*", "");
            if (!formattedURL.startsWith("http://") &&
                    !formattedURL.startsWith("https://")) {
                formattedURL = "http://" + formattedURL;
            }
        }
        return formattedURL;
    }

    /**
     * Arguments are unpacked by position as helper, activity, URL, image view and screen width. A
     * wrong type at any position throws ClassCastException.
     */
    private void previewLoader(Object... args) {
        AssetHelper helper = (AssetHelper) args[0];
        Activity activity = (Activity) args[1];
        String url = (String) args[2];
        ImageView imageView = (ImageView) args[3];
        Integer screenWidth = (Integer) args[4];

        M2ALog.d(TAG, "ITEM INFO IMAGE URL: " + url);
        // The image is fetched by URL into the header view with CENTER_CROP scaling, which fills
        // the square header and trims the overflow.
        AssetHelper.getInstance(activity).fetchBitmapOnThread(activity, url, imageView, null, ImageView.ScaleType.CENTER_CROP);
    }
}
