/*
 * Caches remote media files on disk under names derived from an MD5 hash of their URL, and reads
 * bundled assets. Image URLs from configured servers are first rewritten to ask for a size scaled
 * by the screen density. The same rewrite is applied when checking the cache, so a lookup finds
 * what a download stored. A single instance, created on the first getInstance call, holds the
 * cache root, density and server list used by the instance methods, while static helpers read
 * assets and hash keys.
 */
package com.fenlara.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.imageutil.Utils;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetHelper {
	public static final int CONNECTION_TIMEOUT = 10000;
	private static final int DEFAULT_IMAGE_SIZE = 640;
	private static final String TAG = "Asset";
	private static final String COM_FENLARA_LIB_APP_FAVES_ACTIVITY = TabStyleBean.TYPE.faves.name();
	/**
	 * Matches a size suffix at the very end of a URL, such as "=s100" or "=s100.jpg"; the match is
	 * the whole suffix.
	 */
	private static final Pattern urlDensityPattern = Pattern.compile("=s[\\d]+(\\.[\\w]+)?$");
	private static final Pattern densityNumberPattern = Pattern.compile("[\\d]+");
	private static AssetHelper helper;
	/**
	 * Static cache for hasFavourites, shared by every caller in the process; it stays null until a
	 * scan assigns it.
	 */
	private static Boolean hasFavouritesCachedValued;
	private String cacheRoot;
	/**
	 * Substrings read from a string-array resource; a URL containing any of them gets the density
	 * rewrite.
	 */
	private String[] densityAwareUrls;
	private float density;
	private ConnectivityManager connectivityManager;

	private AssetHelper(Context ctx) {
		densityAwareUrls = ctx.getResources().getStringArray(R.array.density_aware_image_servers);

		density = ctx.getResources().getDisplayMetrics().density;

		cacheRoot = getCacheRoot(ctx);
		connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Builds the instance from the first context passed. Later calls return that instance and
	 * ignore their argument, so the resources and density stay the ones read at creation.
	 */
	public static AssetHelper getInstance(Context context) {
		if (helper == null) {
			helper = new AssetHelper(context);
		}

		return helper;
	}

	/**
	 * Opens a bundled asset whose name is the MD5 hex of the itinerary id under itineraries/. It
	 * returns null if the asset cannot be opened, and the caller owns the stream and must close
	 * it.
	 */
	public static InputStream getItinerary(Context ctx, String itineraryId) {
		try {
			String path = "itineraries" + File.separatorChar + hashKey(itineraryId);
			android.util.Log.d(TAG, "Requested itinerary: " + itineraryId);
			return ctx.getAssets().open(path);
		} catch (IOException e) {
			M2ALog.e(TAG, "Error getting bundled itinerary file: " + e.getMessage());
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		// Before Gingerbread the platform call is unavailable, so storage is treated as removable;
		// getCacheRoot then depends only on the mount state.
		if (Utils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}

		return true;
	}

	/**
	 * Reads the whole asset as UTF-8 in 1024-char chunks and returns null if opening or reading
	 * fails.
	 */
	public static String assetToString(Context ctx, String path) {
		String jsonCode = null;
		StringWriter swriter = new StringWriter();

		try {
			InputStream inputStream = ctx.getAssets().open(path);
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			int n;
			while ((n = reader.read(buffer)) != -1) {
				swriter.write(buffer, 0, n);
			}

			inputStream.close();

			jsonCode = swriter.toString();
		} catch (IOException ex) {
			M2ALog.e(TAG, "Error reading asset: " + ex.getMessage());
		}

		return jsonCode;
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex chars. If MD5 is unavailable it falls back to the
	 * decimal String.hashCode, which may be negative. A null key throws NullPointerException.
	 */
	public static String hashKey(String key) throws NullPointerException {
		String hashed;

		try {
			MessageDigest messageDigester = MessageDigest.getInstance("MD5");
			messageDigester.update(key.getBytes());
			hashed = bytesToHexString(messageDigester.digest());
		} catch (NoSuchAlgorithmException e) {
			hashed = String.valueOf(key.hashCode());
		}

		return hashed;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0..255. One-digit values are
			// zero-padded, so 0x0A becomes "0a" and each byte always gives two chars.
			String hex = Integer.toHexString(bytes[i] & 0xFF);

			if (hex.length() == 1) {
				builder.append('0');
			}

			builder.append(hex);
		}

		return builder.toString();
	}

	/**
	 * Scans tabs/config.json for a tab whose type contains the faves type name. Once a scan sets
	 * the static cache, the file is never read again.
	 */
	public static boolean hasFavourites(Context context) {
		if (hasFavouritesCachedValued == null) {
			String tabsConfig;

			try {
				tabsConfig = assetToString(context, "tabs/config.json");
				JSONArray tabs = new JSONArray(tabsConfig);

				for (int i = 0; i < tabs.length(); i++) {
					try {
						JSONObject tab = tabs.getJSONObject(i);
						String type = tab.getString("type");

						if (type.contains(COM_FENLARA_LIB_APP_FAVES_ACTIVITY)) {
							hasFavouritesCachedValued = true;

							break;
						} else {
							// Each tab that does not match sets false, so a full scan with no
							// match leaves false; an empty array leaves the cache null.
							hasFavouritesCachedValued = false;
						}
					} catch (JSONException e) {
						// A malformed entry is logged and skipped, and the scan goes on with the
						// next tab.
						M2ALog.e(TAG, "Error parsing tabs/config.json at hasFavourites: " + e.getMessage());
					}
				}
			} catch (JSONException e) {
				// On a parse failure the cache stays null, so the next call tries again; this call
				// answers false.
				M2ALog.e(TAG, "Error reading file tabs/config.json at hasFavourites: " + e.getMessage());
			}
		}

		// Boolean.TRUE.equals treats an unset cache as false without unboxing null.
		return Boolean.TRUE.equals(hasFavouritesCachedValued);
	}

	/**
	 * Checks only the local cache and never the network. Image URLs get the same density rewrite
	 * used when caching, so the hash matches the stored file. A null entry, a malformed URL or a
	 * cache directory that cannot be created gives false.
	 */
	public boolean cacheExists(String cacheEntry, String mediaType) {
		if (cacheEntry == null) {
			return false;
		}

		URL url;

		try {
			url = new URL(mediaType.equals(Media.TYPE_IMAGE) ? getDensityAwareUrl_withConnectionChecksToResize(cacheEntry) : cacheEntry);
		} catch (MalformedURLException e) {
			android.util.Log.w(TAG, "Malformed URL: " + cacheEntry);
			return false;
		}

		File cacheFile = getCacheFileFromUrl(url.toString());
		return cacheFile != null && cacheFile.exists();
	}

	public void cacheImage(String url) {
		cacheMedia(url, Media.TYPE_IMAGE);
	}

	/**
	 * Logs and swallows every failure; callers that need the file or the error should call
	 * cacheMediaToFile.
	 */
	public void cacheMedia(String url, @NonNull String mediaType) {
		try {
			cacheMediaToFile(url, mediaType);
		} catch (NullPointerException e) {
			M2ALog.e("" + url + " has caused null pointer exception: ", android.util.Log.getStackTraceString(e));
		} catch (Exception e) {
			M2ALog.e(TAG, "Error caching: " + android.util.Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns the URL itself as a file when it names an existing local path. Otherwise it returns
	 * the cache file, downloading it first if absent. The returned file may not exist, because
	 * nothing is kept after a non-2xx status or an empty body. It returns null when the cache
	 * directory cannot be created.
	 */
	public File cacheMediaToFile(String url, String mediaType) throws NullPointerException, IOException {
		if (mediaType.equals(Media.TYPE_IMAGE)) {
			url = getDensityAwareUrl_withConnectionChecksToResize(url);
		}

		// Lets an already-local path pass through unchanged instead of being hashed.
		File cacheFile = new File(url);

		if (!cacheFile.exists()) {
			cacheFile = getCacheFileFromUrl(url);

			if (cacheFile != null && !cacheFile.exists()) {
				android.util.Log.i(TAG, "---------> cache exists: " + cacheFile.exists() + " with address: " + cacheFile + " from: " + url);

				// A new client is built for each download, with 10 second connect and read
				// timeouts.
				OkHttpClient.Builder builder = new OkHttpClient.Builder();
				builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
				builder.readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
				OkHttpClient client = builder.build();

				Request request = new Request.Builder().url(url).build();
				try (Response response = client.newCall(request).execute()) {
					// A non-2xx response writes nothing and falls through to return the cache
					// file, which does not exist.
					if (response.isSuccessful()) {
						try (InputStream inputStream = response.body().byteStream();
							 OutputStream outputStream = new FileOutputStream(cacheFile)) {
							byte[] data = new byte[4096];
							int count;

							while ((count = inputStream.read(data)) > 0) {
								outputStream.write(data, 0, count);
							}

							outputStream.flush();
						} catch (IOException e) {
							// A download cut short is no cache: the truncated file is removed.
							cacheFile.delete();
							throw e;
						}

						// An empty body leaves a zero-length file, which cacheExists would
						// otherwise report as cached.
						if (cacheFile.length() == 0) {
							android.util.Log.d(TAG, "Invalid cache, removing: " + cacheFile);

							if (cacheFile.exists()) {
								cacheFile.delete();
							}

							return cacheFile;
						}
						android.util.Log.d(TAG, "Cached: " + cacheFile);
					}
				}
			}
		}

		return cacheFile;
	}

	public File getAudioFileFromUrl(String audioUrl) {
		return getCacheFileFromUrl(audioUrl);
	}

	/**
	 * Maps a URL to cacheRoot/<first char of key>/<key>; a key starting with "3" lands in
	 * cacheRoot/3, which spreads MD5 keys over up to 16 directories. It creates the bucket
	 * directory as a side effect. An empty URL or a failed mkdirs gives null.
	 */
	public File getCacheFileFromUrl(String imageUrl) {
		File cacheFile = null;

		if (!TextUtils.isEmpty(imageUrl)) {
			String cacheKey = AssetHelper.hashKey(imageUrl);
			File cacheDir = new File(cacheRoot + File.separatorChar + cacheKey.charAt(0));

			if (!cacheDir.exists() && !cacheDir.mkdirs()) {
				return null;
			}

			cacheFile = new File(cacheDir.getAbsolutePath() + File.separatorChar + cacheKey);
		}

		return cacheFile;
	}

	/**
	 * Uses the app's external cache when storage is mounted or built in, and falls back to the
	 * internal cache when that is null.
	 */
	private String getCacheRoot(Context context) {
		File root = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
			root = context.getExternalCacheDir();
		}

		if (root == null) {
			root = context.getCacheDir();
		}

		return root.getAbsolutePath();
	}

	/**
	 * True while the active network is connected or connecting, and false when there is no active
	 * network.
	 */
	private boolean checkConnection(Context context) {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Deletes the local file named by the URI's path, so a later cacheMediaToFile call downloads
	 * it again. An unparsable URI is logged and ignored.
	 */
	public void manageErrorOnImageLoaded(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			M2ALog.e(TAG, "manageErrorOnImageLoaded: " + imageUrl);

			try {
				URI imgUri = URI.create(imageUrl);
				File img = new File(imgUri.getPath());

				if (img.exists()) {
					img.delete();
				}
			} catch (java.lang.Exception ex) {
				M2ALog.e(TAG, android.util.Log.getStackTraceString(ex));
			}
		}
	}

	/**
	 * Passed to GraphicUtils.loadImage so a caller can apply the loaded drawable to the view
	 * itself.
	 */
	public interface ImageSetter {
		public void setImage(ImageView imageView, Drawable drawable);
	}

	public void fetchBitmapOnThread(@NonNull final Context context,
									@NonNull final String urlString,
									@NonNull final ImageView imageView,
									@Nullable final ImageSetter imageSetter) {

		fetchBitmapOnThread(context, urlString, imageView, imageSetter, ImageView.ScaleType.CENTER_CROP);
	}

	public void fetchBitmapOnThread(@NonNull final Context context,
									@NonNull final String urlString,
									@NonNull final ImageView imageView,
									@Nullable final ImageSetter imageSetter,
	                                @Nullable final ImageView.ScaleType scaleType) {
		// Downloads and caches on the image thread pool. onPostExecute then loads the cached URI
		// into the view on the UI thread.
		final AsyncTask<Void, Void, Void> request = new AsyncTask<Void, Void, Void>() {

			String iconUri;

			@Override
			protected Void doInBackground(Void... unused) {

				try {
					iconUri = AssetHelperNew.retrieveAndCacheMedia(urlString, Media.TYPE_IMAGE);
				} catch (IOException e) {
					M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				if (!TextUtils.isEmpty(iconUri) && imageView != null) {
					GraphicUtils.loadImage(iconUri, imageView, scaleType, imageSetter);
				}
			}
		};

		request.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
	}

	/**
	 * When offline the URL is not rewritten, unless a copy cached online under the rewritten URL
	 * exists, so a density-aware image cached online is still found by its cache key.
	 */
	private String getDensityAwareUrl_withConnectionChecksToResize(String imageUrl) {
		if (!NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI)) {
			File resizedCacheFile = getCacheFileFromUrl(getDensityAwareUrl(imageUrl));
			return resizedCacheFile != null && resizedCacheFile.exists() ? getDensityAwareUrl(imageUrl) : imageUrl;
		}
		return getDensityAwareUrl(imageUrl);
	}

	/**
	 * URLs from other servers are returned unchanged. A trailing size suffix is scaled by the
	 * density, so at density 2.0 "...=s100.jpg" becomes "...=s200.jpg". Without a suffix one is
	 * appended from DEFAULT_IMAGE_SIZE, so density 1.5 appends "=s960".
	 */
	private String getDensityAwareUrl(String urlString) {
		if (!isUrlDensityAware(urlString)) {
			return urlString;
		}

		Matcher urlDensityMatcher = urlDensityPattern.matcher(urlString);

		if (urlDensityMatcher.find()) {
			String currentDensityUrlString = urlDensityMatcher.group();
			Matcher densityNumberMatcher = densityNumberPattern.matcher(currentDensityUrlString);

			// This always finds a match, because the suffix pattern requires at least one digit.
			densityNumberMatcher.find();

			int currentDensitySize = 0;

			try {
				currentDensitySize = Integer.parseInt(densityNumberMatcher.group());
			} catch (Exception e) {
				M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
			}

			// A parsed size of 0, or a number too large for parseInt, leaves the URL unchanged.
			if (currentDensitySize > 0) {
				// The cast truncates, so a size of 100 at density 1.33 gives 133.
				int newDensitySize = (int) ((float) currentDensitySize * density);
				String newUrlImageSize = densityNumberMatcher.replaceAll(Integer.toString(newDensitySize));
				urlString = urlDensityMatcher.replaceAll(newUrlImageSize);
			}
		} else {
			urlString = urlString + "=s" + (int) ((float) DEFAULT_IMAGE_SIZE * density);
		}

		return urlString;
	}

	/**
	 * True when the URL contains any configured server substring; null or empty URLs give false.
	 */
	public boolean isUrlDensityAware(String urlString) {
		if (!TextUtils.isEmpty(urlString)) {
			for (String densityAwareUrl : densityAwareUrls) {
				if (urlString.contains(densityAwareUrl)) {
					return true;
				}
			}
		}

		return false;
	}
}
