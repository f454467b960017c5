package com.fenlara.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.Media;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The type Asset helper new.
 */
public class AssetHelperNew {
    /**
     * The constant CONNECTION_TIMEOUT.
     */
    public static final int CONNECTION_TIMEOUT = 10 * 1000;

    /**
     * Log tag is the fully qualified class name, e.g. com.fenlara.lib.util.AssetHelperNew.
     */
    private static final String TAG = AssetHelperNew.class.getCanonicalName();

    private static final int DEFAULT_IMAGE_SIZE = 640; // 640px

    /**
     * Matches a size suffix only at the very end, "=s" plus digits plus an optional extension,
     * e.g. "=s400" or "=s400.jpg".
     */
    private static final Pattern urlDensityPattern = Pattern.compile("=s[\\d]+(\\.[\\w]+)?$");
    private static final Pattern densityNumberPattern = Pattern.compile("[\\d]+");

    private static final String LOCAL_PREFIX_TO_DISTINGUISH = "mnt";

    /**
     * The constant LOCAL_URL_PREFIX.
     */
    private static final String LOCAL_URL_PREFIX = "file://";

    /**
     * Returns a density aware uri or the original one without any modifiers.
     * The uri is resized only when the wifi network is online (or no context is given),
     * otherwise the original uri is returned.
     * <p>
     * For a list of properly handled resources @see {@code density_aware_image_servers} string-array
     * resource.
     *
     * @param srcUri  original uri of the resource
     * @param context the application context
     * @return the density aware url or the original one if the uri cannot be modified.
     */
    public static String getDensityAwareUrl_withConnectionChecksToResize(String srcUri, Context context) {
        // A null context skips the Wi-Fi check. getDensityAwareUrl then returns srcUri unchanged
        // anyway, so only a Wi-Fi connection leads to a resized URL.
        if (context == null || NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI)){
            return getDensityAwareUrl(srcUri, context);
        }
        return srcUri;
    }

    /**
     * Returns a density aware uri or the original one without any modifiers.
     * Original uri should be of the form {@literal <}base{@literal >}
     * and the returned uri will be of the form {@literal <}base{@literal >}=s{@code xxx} where
     * {@code xxx} is the final image size (for example 1250). An existing size suffix is
     * multiplied by the screen density.
     * <p>
     * For a list of properly handled resources @see {@code density_aware_image_servers} string-array
     * resource.
     *
     * @param srcUri  original uri of the resource
     * @param context the application context
     * @return the density aware url or the original one if the uri is not served by a
     * density aware server or if the uri cannot be modified.
     */
    public static String getDensityAwareUrl(String srcUri, Context context) {
        // Without a context the density is unknown, so srcUri is returned as is.
        if(context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            String uri = null;
            // Only URLs from the configured servers get a size suffix. Others would break if one
            // were appended.
            if (!isUrlDensityAware(srcUri, context)) {
                return srcUri;
            }

            Matcher densityMatcher = urlDensityPattern.matcher(srcUri);

            // With density 2.0, "...=s400.jpg" becomes "...=s800.jpg". The cast truncates, so
            // density 1.5 with "=s333" gives "=s499".
            if (densityMatcher.find()) {
                String densityStr = densityMatcher.group();
                Matcher densityNumberMatcher = densityNumberPattern.matcher(densityStr);
                densityNumberMatcher.find();
                int currentSize = 0;
                try {
                    currentSize = Integer.parseInt(densityNumberMatcher.group());
                } catch (Exception e) {
                    M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
                }
                // A suffix like "=s0" is kept unchanged rather than scaled to zero.
                if (currentSize > 0) {
                    String newDensityStr = densityStr.replaceAll(
                            densityNumberPattern.pattern(),
                            Integer.toString((int) (density * currentSize))
                    );
                    // Because the pattern is anchored at the end, only the trailing suffix is
                    // rewritten.
                    uri = srcUri.replaceAll(urlDensityPattern.pattern(), newDensityStr);
                } else {
                    uri = srcUri;
                }
            } else {
                // When there is no suffix, the default size is scaled and appended. With density
                // 1.5 this gives "=s960".
                uri = srcUri + "=s" + (int) (density * DEFAULT_IMAGE_SIZE);
            }

            return uri;
        }
        return srcUri;
    }

    /**
     * Check if uri points to a know density aware resource
     *
     * @param srcUri  the download uri of the resource. For a list of properly handled resources
     *                @see {@code density_aware_image_servers} string-array resource.
     * @param context the application context
     * @return true if the resources is density aware (@see {@code density_aware_image_servers}),
     * false otherwise
     */
    public static boolean isUrlDensityAware(String srcUri, Context context) {
        // A null or empty URI is never density aware.
        if(context != null && !TextUtils.isEmpty(srcUri)) {
            String[] knownDensityAwareServers = context.getResources().getStringArray(R.array.density_aware_image_servers);

            for (String server : knownDensityAwareServers) {
                // This is a substring match anywhere in the URI, not just in the host.
                if (srcUri.contains(server)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Bitmap exists in the cache.
     *
     * @param url the url
     * @return the boolean
     */
    public static boolean existsMedia(String url, Context context) {
        // Local paths are checked first. context must be non-null only when the media is not
        // local, because getCacheRoot dereferences it.
        boolean isMediaInLocal = existsMediaInLocal(url);
        if (isMediaInLocal) {
            return true;
        }

        File file = getCacheFileFromUrl(url, getCacheRoot(context));
        return file != null && file.exists();
    }

    /**
     * Convenience method that converts from the nullable local File of the storage medium.
     * @param path -
     * @return Returns null if the file is unreachable. The file otherwise.
     */
    @Nullable
    public static File getBitmapLocalFile(String path) {
        File file;

        if (new File(path).exists()) {
            file = new File(path);
        } else {
            file = new File(URI.create(path).getPath());
        }

        if (!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Bitmap exists in local.
     *
     * @param filepath the filepath
     * @return the boolean
     */
    public static boolean existsMediaInLocal(String filepath) {
        // Accepts both a plain path and a file URI. The same URI.create rule as in
        // getBitmapLocalFile applies, but a string that is no valid URI gives false.
        try {
            return !TextUtils.isEmpty(filepath) && (new File(filepath).exists() || new File(URI.create(filepath).getPath()).exists());
        } catch (IllegalArgumentException e) {
            // e.g. a remote url with an unencoded space
            return false;
        }
    }

    /**
     * Downloads a media, store it in the cache folder, and returns the file.
     *
     * @param url     the url
     * @param type the type
     * @return the cached file
     * @throws IOException the io exception
     */
    public static @Nullable File cacheMediaToFile(String url, String type, Context context) throws IOException {
        return cacheMediaToFile(url, type, context, true);
    }

    /**
     * Downloads a media, store it in the cache folder, and returns the file. Resize is used only on images.
     *
     * @param url     the url
     * @param type the type
     * @return the cached file
     * @throws IOException the io exception
     */
    public static @Nullable File cacheMediaToFile(String url, String type, Context context, boolean resize) throws IOException {

        File file = null;
        // Returns null without any I/O when the context, url or type is missing.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return file;
        }

        String uri = url;
        // Only images get a density-aware URL, and only when resize is true.
        if (type.equals(Media.TYPE_IMAGE) && resize) {
            uri = getDensityAwareUrl_withConnectionChecksToResize(url, context);
        }

        // The cache name is derived from the original url, not the resized uri. existsMedia and
        // retrieveLocalUri look the file up by that same original url.
        file = getCacheFileFromUrl(url, getCacheRoot(context));

        if (file != null) {
            if (!TextUtils.isEmpty(uri)) {
                // This blocks on the network, so callers must stay off the main thread. An
                // unsuccessful response leaves no file, yet the File is still returned.
                downloadMedia(uri, file);
            }
        }

        return file;
    }

    /**
     * Cache image and return image path.
     *
     * @param imageUrl -
     * @return image file
     * @throws IOException -
     */
    public static @Nullable File cacheImageToFile(String imageUrl, Context context) throws IOException {
        return cacheMediaToFile(imageUrl, Media.TYPE_IMAGE, context);
    }

    /**
     * Download media.
     *
     * @param srcUrl   The source url
     * @param destFile The destination resource file
     * @throws IOException -
     */
    @WorkerThread
    private static void downloadMedia(String srcUrl, File destFile) throws IOException {
        M2ALog.v(TAG, String.format("---------> cache of: %s in %s", srcUrl, destFile.getAbsolutePath()));
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        Request request = new Request.Builder().url(srcUrl).build();

        // The call is synchronous. On Android it must not run on the main thread.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                try (InputStream inputStream = response.body().byteStream();
                     OutputStream outputStream = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[4096];
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, byteCount);
                    }
                    outputStream.flush();
                } catch (IOException e) {
                    // A truncated download is deleted too, so that existsMedia does not treat it
                    // as cached.
                    destFile.delete();
                    throw e;
                }
                // An empty download is deleted so that existsMedia does not treat it as cached.
                if (destFile.length() == 0) {
                    M2ALog.d(TAG, "Invalid destFile, removing: " + destFile);
                    if (destFile.exists() && !destFile.delete()) {
                        M2ALog.e(TAG, "Problem on file delete during the download");
                    }
                } else {
                    M2ALog.d(TAG, "Cached: " + destFile);
                }
            } else {
                return;
            }
        }


    }

    @Nullable
    public static File getCacheFileFromUrl(String url, String cacheRoot) {
        File destFile = null;

        if (!TextUtils.isEmpty(url)) {
            // MD5 gives 32 hex characters. The first one picks the subdirectory, e.g. a hash
            // "3f2a..." goes to cacheRoot/3/3f2a.... The hashCode fallback can start with '-'.
            String fileName = hashKey(url);
            String cacheDir = cacheRoot + File.separatorChar + fileName.charAt(0);
            File cacheDirFile = new File(cacheDir);
            // The directory is created on demand. If it cannot be created, the result is null. The
            // file itself is not created here.
            if (cacheDirFile.exists() || cacheDirFile.mkdirs()) {
                destFile = new File(cacheDirFile.getAbsolutePath() + File.separatorChar + fileName);
            }
        }

        return destFile;
    }

    @Nullable
    private static String getCacheRoot(Context context) {
        File dir;
        // External cache is used when storage is mounted, otherwise internal cache. Either call
        // can return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * Make the {@code filename} of the key, so it can be correctly saved.
     *
     * @param key the key to generate a correct filename
     * @return the hash of the current key
     */
    public static String hashKey(String key) throws NullPointerException {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null key throws NullPointerException here. The same key always maps to the same
            // name.
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // hashCode names differ from MD5 names, so files cached under one scheme are not found
            // under the other.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }


    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff". Single
            // digits are zero-padded, so 0x0A gives "0a".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Load image on image view async image.
     *
     * @param urlImage  the url image
     * @param imageView the image view
     * @param scaleType -
     * @param setter  -
     */
    public static void loadImageOnImageViewAsync(String urlImage, ImageView imageView, @Nullable ImageView.ScaleType scaleType, AssetHelper.ImageSetter setter) {
        // Download and caching run on the shared AsyncTask thread pool. The view is updated in
        // onPostExecute on the main thread.
        DownloadAndVisualizeImageTask.launch(urlImage, imageView, scaleType, setter);
    }

    /**
     * Load image on image view async image.
     *
     * @param urlImage  the url image
     * @param imageView the image view
     * @param setter  -
     */

    public static void loadImageOnImageViewAsync(String urlImage, ImageView imageView, AssetHelper.ImageSetter setter) {
        loadImageOnImageViewAsync(urlImage, imageView, null, setter);
    }

    /**
     * Load image on image view async image.
     *
     * @param urlImage  the url image
     * @param imageView the image view
     * @param scaleType on load image view
     */
    public static void loadImageOnImageViewAsync(String urlImage, ImageView imageView, @Nullable ImageView.ScaleType scaleType) {
        loadImageOnImageViewAsync(urlImage, imageView, scaleType, null);
    }

    /**
     * Load image on image view async image.
     *
     * @param urlImage  the url image
     * @param imageView the image view
     */
    public static void loadImageOnImageViewAsync(String urlImage, ImageView imageView) {
        loadImageOnImageViewAsync(urlImage, imageView, null, null);
    }

    /**
     * Downloads a media, store it in the cache folder and returns the obtained string.
     * If there is already a local media the file isn't re-downloaded from the server.
     *
     * @param url     the url
     * @return the stored file string path
     * @throws IOException the io exception
     */
    public static @Nullable String retrieveAndCacheMediaIntheWhile(String url, String type) throws IOException {
        String url2return;
        M2aApp app = M2aApp.getInstance();
        // This uses the application singleton, not a caller context. It blocks when downloading.
        if (existsMedia(url, app)) {
            url2return = retrieveLocalUri(url, app);
        } else {
            cacheMediaToFile(url, type, app); //downolad temp bitmap
            // After a download the remote url is still returned. The cached copy is only used on a
            // later call.
            url2return = url;
        }
        return url2return;
    }

    public static @Nullable String retrieveAndCacheMedia(String url, String type) throws IOException {
        return retrieveAndCacheMedia(url, type, true);
    }

    /**
     * Downloads a media, store it in the cache folder and returns the obtained string.
     * If there is already a local media the file isn't re-downloaded from the server.
     *
     * @param url     the url
     * @return the stored file string path
     * @throws IOException the io exception
     */
    private static @Nullable String retrieveAndCacheMedia(String url, String type, boolean resize) throws IOException {
        String url2return;
        M2aApp app = M2aApp.getInstance();
        if (existsMedia(url, app)) {
            url2return = retrieveLocalUri(url, app);
        } else {
            File downloadedFile = cacheMediaToFile(url, type, app, resize);
            url2return = downloadedFile != null ? String.format("%s%s", LOCAL_URL_PREFIX, downloadedFile.getPath()) :
                    null; //downolad temp bitmap
        }
        return url2return;
    }

    public static @Nullable  String retrieveAndCacheIcons(String url, String type) throws IOException{
        // Icons are cached at their original size, with no density suffix.
        return retrieveAndCacheMedia(url, type, false);
    }

    private static String retrieveLocalUri(String url, Context context) {
        String url2return = url;
        if (context != null) {
            // Check we have already the file
            if (!existsMediaInLocal(url)) {
                // If not get the local stored file
                File myFile = getCacheFileFromUrl(url, getCacheRoot(context));
                if (myFile != null) {
                    url2return = "file://" + myFile.getAbsolutePath();
                }
            }
        }
        return url2return;
    }

    /**
     * Retrieve bitmap and load on view image view.
     *
     * @param url      the url
     * @param view     the view
     * @param scaleType on view image
     * @param setter   -
     */
    public static void loadImageOnView(String url, ImageView view, ImageView.ScaleType scaleType, AssetHelper.ImageSetter setter) {
        // A null or empty url, for example after a failed download, leaves the view untouched.
        if (!TextUtils.isEmpty(url) && view != null) {
            GraphicUtils.loadImage(url, view, scaleType, setter);
        }
    }

    /**
     * Retrieve bitmap and load on view image view.
     *
     * @param url    the url
     * @param setter -
     * @throws IOException the io exception
     */
    public static void loadImageOnViewSync(final String url, final ImageView view, ImageView.ScaleType scaleType, AssetHelper.ImageSetter setter) throws IOException {

        if (!TextUtils.isEmpty(url)) {
            if (view != null) {
                // The fetch blocks on this worker thread; the view is updated on its own thread.
                final Bitmap bitmap = getBitmapSync(url, view.getContext());
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scaleType != null) {
                            view.setScaleType(scaleType);
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }

    }

    /**
     * Gets bitmap sync.
     *
     * @param url the url
     * @return the bitmap sync
     * @throws IOException the io exception
     */
    public static Bitmap getBitmapSync(final String url, Context context) throws IOException {
        // Picasso's get() blocks and must run off the main thread. context is not used.
        return Picasso.get().load(url).get();
    }

    /**
     * Download and visualize image task
     */
    private static class DownloadAndVisualizeImageTask extends AsyncTask {

        private final ImageView imageView;
        private final ImageView.ScaleType scaleType;
        private final AssetHelper.ImageSetter imageSetter;
        private final String urlString;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes that write visible
         * without extra synchronization.
         */
        private String address;

        private DownloadAndVisualizeImageTask(@NonNull String urlString, @NonNull ImageView imageView, @Nullable ImageView.ScaleType scaleType, @Nullable AssetHelper.ImageSetter imageSetter) {
            this.urlString = urlString;
            this.imageView = imageView;
            this.scaleType = scaleType;
            this.imageSetter = imageSetter;
        }

        /**
         * launch download and visualize bitmap image task
         * @param urlString
         * @param imageView
         * @param scaleType
         * @param imageSetter
         */
        public static void launch(String urlString, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
            (new DownloadAndVisualizeImageTask(urlString, imageView, scaleType, imageSetter)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // This stays null on IOException, and loadImageOnView then does nothing.
                address = retrieveAndCacheMedia(urlString, Media.TYPE_IMAGE);
            } catch (IOException e) {
                M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            loadImageOnView(address, imageView, scaleType, imageSetter);
        }
    }

    /**
     * Retrieve and cache bitmap image file.
     *
     * @param urlImage the url image
     */
    public File retrieveAndCacheBitmapImageFile(String urlImage) throws IOException {
        File file = null;
        final String address = retrieveAndCacheIcons(urlImage, Media.TYPE_IMAGE);
        if (address != null) {
            // Get the corresponding file
            file = AssetHelperNew.getBitmapLocalFile(address);
        }
        return file;
    }
}
