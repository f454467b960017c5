/*
 * Shows one stored item, found by the key in EXTRA_ITEM_KEY, as a web page with a navigation bar
 * and action buttons for favourites, booking or calling, the map and driving directions. onCreate
 * picks one of two layouts, lets the options JSON override the item's style, and wires the bar
 * buttons depending on whether the item is a point of interest. In the newer layout it hands off
 * to setNewItemResources, which uses GateOverlayHelper to show, hide and wire the overlay
 * controls. The WebView runs JavaScript and grants geolocation only to the item URL's own origin,
 * and BasicWebViewClient hides the progress bar once a page finishes. The map buttons cast
 * getParent to MainActivity, so the activity must run inside one.
 */
package com.fenlara.lib.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity
{
	private final String TAG = "WebView";
	/**
	 * Action name sent to every tracker when the call button is pressed.
	 */
	private static final String PHONETO = "phoneto";

	/**
	 * Extra holding the DataAdapter key of the item to show.
	 */
	public static final String EXTRA_ITEM_KEY = "com.fenlara.extra.webview.itemkey";

	/**
	 * Either the bar inside the top bar or the page-level bar, chosen in onCreate by the item's
	 * style.
	 */
	private ProgressBar progress;
	private WebView webView;
	private NavBar topBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The layout comes from a string resource, not from the item, so every item in a build
        // uses the same one; "itemGallerySquare" selects web_new and setNewItemResources.
        boolean isNewlayout = getResources().getString(R.string.layout_item_style_id).equals("itemGallerySquare");
		
		if (isNewlayout)
			setContentView(R.layout.web_new);
		else
			setContentView(R.layout.web);
		
		topBar = (NavBar) findViewById(R.id.topbar);
		Item it = null;
		if (getIntent() != null && getIntent().getExtras() != null) 
		{
			Bundle extras = getIntent().getExtras();
			String key = extras.getString(EXTRA_ITEM_KEY);
			it = DataAdapter.getInstance(this).getItem(key);
			
			if (it != null && extras.containsKey("com.fenlara.extra.options"))
			{
				try
				{
					JSONObject jOptions = new JSONObject(extras.getString("com.fenlara.extra.options"));
					Log.d(TAG, "Got options: "+jOptions);
						
					// The options styleId overrides the item's style; without one the item keeps
					// its own.
					it.style = jOptions.optString("styleId", it.style);
				}
				catch(JSONException ex)
				{
					Log.e(TAG, ex.getMessage());
				}
			}
		}
		// With no item the layout stays on screen but nothing is wired or loaded, and webView
		// stays null.
		if (it == null)
			return;
		
		final Item item = it;

		M2APreferenceHelper.saveMapClickedItem(M2aApp.getInstance(), (item.key).trim());

		// With favourites off, items that have a phone, a booking link or a map position hide only
		// the favourite container; other items hide the gate overlay and dummy image, which a
		// layout may lack, hence the null checks.
		if (!AssetHelper.hasFavourites(this))
		{

			if (item.hasTelephone() || item.hasBookingLink() || item.isPoi())
			{
				findViewById(R.id.fav_container).setVisibility(View.GONE);
			}
			else
			{
				View favGate = findViewById(R.id.gate_overlay);
				if (favGate != null)
					favGate.setVisibility(View.GONE);
				View dummyImage = findViewById(R.id.dummy_image);
				if (dummyImage != null)
					dummyImage.setVisibility(View.GONE);
			}
		}

		progress = (ProgressBar) topBar.findViewById(R.id.progress);
		// The hidden-navbar style hides the top bar, so the page-level progress bar takes over.
		if (it.style != null && it.style.equals(getResources().getString(R.string.layout_hiddennavbar_style_id)) ){
			//ocultar topBar, cambiar el progress
			topBar.setVisibility(View.GONE);
			progress = (ProgressBar) findViewById(R.id.webprogress);
		}
		progress.setVisibility(View.VISIBLE);

		if (item.isPoi())
		{
			topBar.setRightAltBtnAction(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens turn-by-turn navigation to "lat,lon"; if no app handles the URI a
					// toast is shown instead.
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + item.latitude + "," + item.longitude));
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
					}
				}
			});

			topBar.setRightBtnAction(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Requires the hosting parent to be a MainActivity, which shows this single
					// item on its map.
					MainActivity parentActivity = (MainActivity) getParent();
					BaseItemList items = new BaseItemList();
					items.add(item);
					parentActivity.showMap(items, null);
				}
			});

		}
		else
		{
			topBar.hideRightAltBtn();
			topBar.hideRightBtn();
			NavBar titleBar = (NavBar) findViewById(R.id.topbar);
			titleBar.setTitle(item.title);

		}
		
		// In the new layout the bar title is then replaced with the item's category title.
		if (isNewlayout)	
			setNewItemResources(it);

		webView = (WebView) findViewById(R.id.webview);

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);

		ws.setBuiltInZoomControls(true);
		// Wide viewport with overview mode loads pages zoomed out to fit the screen width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new BasicWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

		    @Override
		    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

		        // Geolocation is allowed only when the requesting origin has the item URL's
		        // scheme, host and port; retain false means the answer is not stored, so later
		        // requests ask again.
		        callback.invoke(origin, isSameOrigin(origin, item.url), false);

		    }
		});

		webView.loadUrl(it.url);
	}

	@Override
	public void onPause() 
	{
		super.onPause();

		// webView is null when onCreate returned early without an item.
		if (this.webView != null)
			this.webView.onPause();
	}    	
	@Override
 	protected void onResume()
	{
		super.onResume();
		if (this.webView != null)
			this.webView.onResume();
	}

	/**
	 * Fills the newer layout: category title, event dates, distance and driving buttons for points
	 * of interest, the favourite toggle, a booking or call button and the map button. A booking
	 * link takes priority over a phone number, and the action button is hidden when the item has
	 * neither.
	 */
	private void setNewItemResources(final Item it){
		DataAdapter da = DataAdapter.getInstance(this);
		
		//cojo el navbar y le pongo el titulo
		topBar = (NavBar) findViewById(R.id.topbar);
		Category cat = da.getCategory(it.parent);
		topBar.setTitle(cat.title);
		
		View titleContainer = findViewById(R.id.title_container);
		titleContainer.setBackgroundColor(Color.WHITE);
		TextView title = (TextView)findViewById(R.id.web_title);
		title.setTextColor(Color.BLACK);
		
		LinearLayout eventContainer = (LinearLayout)findViewById(R.id.event_container);
        if(it.isEvent())
        {
        	TextView eventd = (TextView)findViewById(R.id.event);
        	// An event without a start date keeps the layout's own text.
        	if (it.startDate != null) 
        	{
        		eventd.setText(StringHelper.eventToString(it.startDate, it.endDate));
			}
        } 
        else
            eventContainer.setVisibility(View.GONE);
        
        if (it.title != null) title.setText(it.title);
        
        if(it.isPoi()) 
        {
            ((ItemDistance)findViewById(R.id.distance)).setItem(it);
            ImageView driveImg = (ImageView)findViewById(R.id.drive);
            LinearLayout driveContainer = (LinearLayout)findViewById(R.id.drive_container);
            View.OnClickListener driveTo = new OnClickListener() {
				public void onClick(final View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + it.latitude + "," + it.longitude));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
					}
				}
			};
            driveImg.setOnClickListener(driveTo);
            driveContainer.setOnClickListener(driveTo);
        }
        else 
        {
            View driveTo = findViewById(R.id.drive_container);
            driveTo.setVisibility(View.GONE);
        }

        final GateOverlayHelper helper = new GateOverlayHelper();
        
        // switchFavSelector toggles, so it runs once only for an item that is already a favourite,
        // flipping the selector from its layout state.
        if (it.isfave)
        	helper.switchFavSelector();
        
        // Set fav listener
        helper.setFavListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataAdapter da = DataAdapter.getInstance(v.getContext());
				// The database, the in-memory flag and the selector flip together on each click,
				// so they stay in step.
				da.setFave(it.key, !it.isfave);
				it.isfave = !it.isfave;
				helper.switchFavSelector();
			}
		});

        if (it.hasBookingLink()) 
        {
        	helper.setBookNowListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) 
        		{
        			String bookingUrl = formatUrl(it.bookingLink);
        			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bookingUrl));
        			startActivity(intent);
        		}
        	});
        	// The price replaces the button label only when it has 1 to 7 characters, so longer
        	// prices leave the default label.
        	if (it.price != null && it.price.length() > 0 && it.price.length() < 8)
        	{
        		helper.setBookingNowText(it.price);
        	}
        }
        else if (it.hasTelephone())
        {
        	helper.setBookingNowImage(R.drawable.ico_new_phone);
        	helper.setBookingNowText(R.string.overlay_call_text);
        	helper.setBookNowListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    // ACTION_DIAL opens the dialer with the number filled in; the tracker event is
                    // sent before that, with the category title in brackets, e.g. "[Hotels]".
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+it.telephone));
                    
                    M2ATrackersBusiness business = new M2ATrackersBusiness();
                    business.trackEventWithAllTrackers(String.format("[%s]", it.categoryTitle), it.title, PHONETO, null, null);
                    
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(WebViewActivity.this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
                    }

                }
            });
        	if (it.price != null && it.price.length() > 0 && it.price.length() < 8)
        	{
        		helper.setBookingNowText(it.price);
        	}
        }
        else 
        {
        	helper.hideBookNow();
        }
        
        if (it.isPoi()) 
        {
        	helper.setShowMapListener(new OnClickListener()
        	{
				
				@Override
				public void onClick(View v) {
					MainActivity parentActivity = (MainActivity) getParent();
					BaseItemList items = new BaseItemList();
					items.add(it);
					parentActivity.showMap(items, null);
				}
			});
        }
        else
        {
        	helper.hideShowMap();
        }
	}
	
	private static boolean isSameOrigin(String origin, String url)
	{
		if (origin == null || url == null)
			return false;
		Uri a = Uri.parse(origin);
		Uri b = Uri.parse(url);
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}

	private String formatUrl(String url){
		if (url == null || url.length() <= 0)
			return null;
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		return url.replaceFirst(";.*", "");
	}
	
	// Helper
	protected class GateOverlayHelper
	{		
		public GateOverlayHelper() {}
		
		/**
		 * Reads the state before flipping it, so the label matches the new state: becoming
		 * unselected shows the select text in white, becoming selected shows the unselect text in
		 * white with 0xCC alpha.
		 */
		public void switchFavSelector() 
		{
			ImageButton ivFav = (ImageButton) findViewById(R.id.fav_image);
			TextView tvFav = (TextView) findViewById(R.id.fav_text);

			if (ivFav.isSelected())
			{
				tvFav.setText(R.string.overlay_fav_select_text);
				tvFav.setTextColor(Color.WHITE);
			} else
			{
				tvFav.setText(R.string.overlay_fav_unselect_text);
				tvFav.setTextColor(0xCCFFFFFF);
			}
			ivFav.setSelected(!ivFav.isSelected());
		}
		
		public void setBookingNowText(String buttonText)
		{
			TextView tvBooknow = (TextView) findViewById(R.id.booknow_text);
			tvBooknow.setText(buttonText);
		}
		
		public void setBookingNowText(int resourceTextId)
		{
			TextView tvBooknow = (TextView) findViewById(R.id.booknow_text);
			tvBooknow.setText(resourceTextId);
		}
		
		public void setBookingNowImage(int resourceImageId)
		{
			ImageButton ibBooknow = (ImageButton) findViewById(R.id.booknow_image);
			ibBooknow.setBackgroundResource(resourceImageId);
		}
		
		public void hideBookNow()
		{
			View bookNow = findViewById(R.id.booknow_container);
			bookNow.setVisibility(View.GONE);
		}
		
		public void hideShowMap()
		{
			View showMap = findViewById(R.id.showmap_container);
			showMap.setVisibility(View.GONE);
		}
		
		/**
		 * The same listener goes on the container and its image so a tap on either one triggers
		 * it.
		 */
		public void setFavListener(OnClickListener listener)
		{
			View fav = findViewById(R.id.fav_container);
			fav.setOnClickListener(listener);
			View favImage = findViewById(R.id.fav_image);
			favImage.setOnClickListener(listener);
		}
		
		public void setBookNowListener(OnClickListener listener)
		{
			View bookNow = findViewById(R.id.booknow_container);
			bookNow.setOnClickListener(listener);
			View bookNowImage = findViewById(R.id.booknow_image);
			bookNowImage.setOnClickListener(listener);
		}
		
		public void setShowMapListener(OnClickListener listener)
		{
			View showMap = findViewById(R.id.showmap_container);
			showMap.setOnClickListener(listener);
			View showMapImage = findViewById(R.id.showmap_image);
			showMapImage.setOnClickListener(listener);
		}
	}

	private class BasicWebViewClient extends WebViewClient
	{
		/**
		 * Runs for each finished page, including later navigations, and reveals the page while
		 * hiding whichever progress bar onCreate chose.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			webView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	
}
