/*
 * Shows a category list, or a list of the type passed in, under a configurable top bar. onCreate
 * reads intent extras for type, title, key and a JSON options string, then starts a list task and
 * an itinerary task side by side on the thread pool. The options can hide the bar, add a banner
 * header that opens an external link tagged with campaign parameters, and show an info button
 * whose dialog is built by the static onInfoBtnClick. When a messages URL is configured, a
 * messages button opens MessagesActivity. Its icon follows the "newMessages" flag in the
 * "messagePreferences" store, which is re-read after each background message check and on every
 * resume.
 */
package com.fenlara.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends GenericListActivity
{
	private static final String TAG = "Home";

	public static final String EXTRA_TYPE = "com.fenlara.extra.type";
	public static final String EXTRA_TITLE = "com.fenlara.extra.title";
	public static final String EXTRA_KEY = "com.fenlara.extra.key";
	private boolean clearstack = false;
	private SharedPreferences pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle i = getIntent().getExtras();

		MainActivity.isAudioStopped = false;
		// Private store that HomeGridPager also uses. updateMessagesIcon reads its "newMessages"
		// flag, so it must be loaded before setupMessages runs below.
		pref = getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
		
		setTitle(getString(R.string.app_name));
		// Default list type, kept when the extras carry no type.
		listType = BaseItem.TYPE_CATEGORY;

		if (i != null)
		{
			if (i.containsKey(EXTRA_TYPE))
			{
				listType = i.getInt(EXTRA_TYPE);
				
			}else{
				// The messages button is wired only when no list type is passed; lists opened with
				// an explicit type leave the alternate right button untouched.
				setupMessages();
			}
			if (i.containsKey(EXTRA_TITLE))
			{
				setTitle(i.getString(EXTRA_TITLE));
			}
			if (i.containsKey(EXTRA_KEY))
			{
				key = i.getString(EXTRA_KEY);
			}
			
			if (i.containsKey("com.fenlara.extra.clearstack")){
			    clearstack = i.getBoolean("com.fenlara.extra.clearstack");
            }
			
			if (i.containsKey("com.fenlara.extra.options")) {
				try {
					JSONObject options = new JSONObject(
						i.getString("com.fenlara.extra.options")
					);
					Log.d(TAG, "Got options: " + options.toString(2));
					
					// When options are present, their "ref" replaces any key from EXTRA_KEY. A
					// missing ref yields an empty string rather than null, and that is what the
					// tasks below receive.
					key = options.optString("ref");
					
					if (options.optString("styleId").equals(getResources().getString(R.string.layout_hiddennavbar_style_id))){
						topBar.setVisibility(View.GONE);
					}
					
					// A banner is added as a list header only when getBanner returns a view. A
					// showBanner object without "@text" or "@url" throws here, and the catch below
					// then skips the showInfo handling that follows.
					View banner = getBanner(options);
					if (banner != null) {
						getListView().addHeaderView(banner);
					}
					
					// Only the text "true", in any letter case, shows the info button; any other
					// value, or none, hides it.
					if (options.optString("showInfo", "false").equalsIgnoreCase("true")) {
						topBar.setRightDrawableResource(R.drawable.btn_info);
						topBar.setRightBtnAction(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
						        onInfoBtnClick(HomeActivity.this);
							}
						});
						topBar.showRightBtn();
					} else {
						topBar.hideRightBtn();
					}
					
				} catch (JSONException e) {
					Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
				}
				
			}
		}
		else
		{
			// No extras means no EXTRA_TYPE either, so the messages button is set up here too.
			setupMessages();
		}
		
		// Both tasks start on the shared thread pool, so they run in parallel rather than one
		// after the other on the serial default executor. The list task gets the key and sort
		// order, the itinerary task only the key.
		DbListTask listTask = new DbListTask();
		DbItineraryTask itinTask = new DbItineraryTask();
		listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key, sort);
		itinTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
		
	}
	
	private View getBanner(JSONObject options) throws JSONException {
		View root = null;
		
		boolean showBanner = false;
		String url = null;
		
		if (options.optJSONObject("showBanner") != null) {
			showBanner = options.getJSONObject(
				"showBanner"
			).getString("@text").equals("true");
			
			url = options.getJSONObject(
				"showBanner"
			).getString("@url");
		} else if (options.optString("showBanner", null) != null) {
			// A string value other than exactly "true" (case-sensitive here) leaves the banner
			// off.
			showBanner = options.getString(
				"showBanner"
			).equals("true");
		}
		
		if (showBanner) {
			// Inflated without a parent because the list view attaches it as a header.
			root = (View) getLayoutInflater().inflate(R.layout.home_banner, null);
			
			if (url != null) {
				// The link is tagged with "banner" as the campaign term once, up front, so the
				// click handler only has to fire the view intent.
				final Uri uri = createAnalyticsUri(url, "banner");
				
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				});
			}
		}
		
		return root;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        updateMessagesIcon();
        checkForMessages();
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
	
	/**
	 * Back is passed to the hosting parent activity; with no parent the press is consumed and this
	 * activity stays open.
	 */
	@Override
	public void onBackPressed()
	{
		if (getParent() != null)
		{
			getParent().onBackPressed();
		}
	}
	
	/**
	 * Static so that HomeGridPager can show the same dialog. The message is the about-author text
	 * rendered from HTML followed by the plain credits string. It is shown in a dialog from the
	 * shared builder helper, with the info_dialog layout set as its view.
	 */
	public static void onInfoBtnClick(Context ctx) {
        SpannableString credits = new SpannableString(
                ctx.getString(R.string.config_credits_light));
        
        CharSequence message = TextUtils.concat(
            Html.fromHtml(ctx.getString(R.string.info_about_author)),
            credits
        );

        AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(ctx);

        builder.setView(R.layout.info_dialog);
        builder.setMessage(message);

        builder.create().show();
    }
	/**
	 * Returns the URL with campaign parameters appended to its query. If java.net.URL cannot parse
	 * it, for example because of an unknown scheme, the error is logged and the plainly parsed Uri
	 * is returned untagged.
	 */
	private Uri createAnalyticsUri(String url, String title) {
		Uri uri = Uri.parse(url);
		
		try {
			URL parsed = new URL(url);
			// The query is set as it is already encoded, so percent escapes in the URL and in
			// the encoded tracking values are not quoted a second time.
			uri = uri.buildUpon().encodedQuery(getAnalyticsQuery(parsed.getQuery(), title)).build();
		} catch (Exception e) {
			Log.e(TAG, "Error creating analytics URL: " + e.getMessage());
		}
		
		return uri;
	}
	
	/**
	 * Keeps any existing query first, then adds fixed source, medium and campaign values and the
	 * URL-encoded term and content. For query "id=7" and title "banner" the result begins
	 * "id=7&utm_source=mobile&utm_medium=android&utm_campaign=native+app&utm_term=banner". A null
	 * query leaves no leading ampersand.
	 */
	private String getAnalyticsQuery(String query, String title) {
		StringBuilder sb = new StringBuilder(256);
		
		if (query != null) {
			sb.append(query).append("&");
		}
		
		sb.append("utm_source=mobile&utm_medium=android&utm_campaign=native+app");
		
		try {
			// Every Java platform must support UTF-8, so the catch below is not reached in
			// practice.
			sb.append("&utm_term=").append(URLEncoder.encode(title, "UTF-8"));
			sb.append("&utm_content=").append(URLEncoder.encode(getResources().getString(R.string.guide_title), "UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			// Do nothing
		}
		
		return sb.toString();
	}
	
	/**
	 * Shows the messages button only when a messages URL is configured; an empty URL hides it and
	 * starts no check from here.
	 */
	private void setupMessages() {
		String url = getString(R.string.messages_url);
		
		if (!url.isEmpty()) {
        	topBar.setRightAltBtnAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this, MessagesActivity.class);
					startActivity(intent);
				}
			});
        	
        	updateMessagesIcon();
        	
        	topBar.showRightAltBtn();
        	
        	// Checks once now; onResume runs another check, so the first start checks twice.
        	checkForMessages();
        } else {
        	topBar.hideRightAltBtn();
        }
	}
	
	/**
	 * Starts a background MessagesCheckTask for the configured URL. When it reports back, the icon
	 * is refreshed from the stored flag, which is how a new-message state becomes visible.
	 */
	private void checkForMessages() {
    	String messagesUrl = getResources().getString(R.string.messages_url);
    	MessagesCheckTask messageTask = new MessagesCheckTask(this, new MessagesCheckTask.MessageListener() {
			@Override
			public void onMessagesChecked() {
				updateMessagesIcon();
			}
		});        	
    	
    	messageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{messagesUrl});
    }
	
	/**
	 * The flag defaults to false, so the plain icon shows until a stored true is found.
	 */
	private void updateMessagesIcon() {
		if (pref.getBoolean("newMessages", false)) {
			topBar.setRightAltDrawableResource(R.drawable.btn_message_new);
		} else {
			topBar.setRightAltDrawableResource(R.drawable.btn_message);
		}
	}
}
