package com.fenlara.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * GraphicUtils
 */
public class GraphicUtils {

    private static final String TAG = GraphicUtils.class.getSimpleName();

    /**
     * initialize image loader
     * @param context
     */
    public static void initImageLoader(Context context) {
        // This must run before the first Picasso.get(). Picasso.setSingletonInstance throws
        // IllegalStateException once a singleton exists. With a null context, Picasso's default
        // singleton is used.
        if (context != null) {
            Picasso.Builder pBuilder = new Picasso.Builder(context);
            pBuilder.executor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
            Picasso.setSingletonInstance(pBuilder.build());
        }
    }

    /**
     * load image
     * @param url
     * @param imageView
     * @param scaleType
     */
    public static void loadImageWithFade(String url, ImageView imageView, ImageView.ScaleType scaleType) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            loadImageWithPicasso(url, imageView, scaleType);
        }
    }

    /**
     * load image
     * @param url
     * @param imageView
     * @param scaleType
     * @param imageSetter
     */
    public static void loadImage(String url, ImageView imageView, ImageView.ScaleType scaleType, AssetHelper.ImageSetter imageSetter) {
        // As in loadImageWithFade, an empty url loads nothing: Picasso rejects an empty path.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (imageSetter == null) {
            // Without a setter, Picasso writes directly into the view. With a setter, the bitmap
            // is delivered to a Target instead.
            loadImageWithPicasso(url, imageView, scaleType);
        } else {
            loadImageWithSetterWithPicasso(url, imageSetter, imageView, scaleType);
        }
    }

    /**
     * Change windows status bar color
     * @param activity
     */
    public static void changeWindowsStatusBarColor(Activity activity) {
        try {
            // setStatusBarColor exists only from Lollipop onward. Any failure, such as a resource
            // that is not a color, is logged and ignored.
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.drawable.config_color_nav_low));
            }
        } catch (Exception e) {
            M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * get Accent color
     * @param activity
     * @return int accent color
     */
    public static int fetchAccentColor(Activity activity) {
        TypedValue typedValue = new TypedValue();

        TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Yields 0 when the theme does not resolve colorAccent. activity must be non-null.
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    private static void loadImageWithSetterWithImageLoader(final String url, final Context context, final AssetHelper.ImageSetter imageSetter, final ImageView imageView) {
    }

    private static void loadImageWithImageLoader(String url, final ImageView imageView, ImageView.ScaleType scaleType) {
    }

    /**
     * load image with picasso
     * @param url
     * @param imageView
     * @param scaleType
     */
    private static void loadImageWithPicasso(String url, final ImageView imageView, final ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        Picasso picasso = Picasso.get();
        // cancel pending requests on the imageview
        picasso.cancelRequest(imageView);

        RequestCreator creator = picasso.load(url);
        creator.into(imageView, new M2APicassoLoadImageCallback(url));
    }

    /**
     * load image with setter with picasso image loader
     * @param url
     * @param imageSetter
     * @param imageView
     * @param scaleType
     */
    private static void loadImageWithSetterWithPicasso(String url, AssetHelper.ImageSetter imageSetter, ImageView imageView, ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        Object previousTarget = imageView.getTag();
        Target imageTarget = new M2AImageTarget(url, imageView, imageSetter);
        // Picasso holds Targets weakly. Tagging the view keeps the target alive until the bitmap
        // arrives.
        imageView.setTag(imageTarget);

        Picasso picasso = Picasso.get();
        // cancel pending requests on the imageview, and the one for its earlier target
        picasso.cancelRequest(imageView);
        if (previousTarget instanceof Target) {
            picasso.cancelRequest((Target) previousTarget);
        }

        RequestCreator creator = picasso.load(url);
        creator.into(imageTarget);
    }

    /**
     * Image target
     */
    private static class M2AImageTarget implements Target {
        private final String imageUrl;
        private final ImageView imageView;
        private final AssetHelper.ImageSetter setter;

        /**
         * Instantiates a new M2a image target.
         *
         * @param imageUrl  the image url
         * @param imageView the image view
         * @param setter    the setter
         */
        public M2AImageTarget(String imageUrl, ImageView imageView, AssetHelper.ImageSetter setter) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
            this.setter = setter;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDrawable drawable = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
            // setter must be non-null. loadImage only builds this target when a setter is given.
            setter.setImage(imageView, drawable);
        }

        @Override
        public void onBitmapFailed(Exception errorDrawable, Drawable placeHolderDrawable) {
            M2ALog.d(TAG, "onBitmapFailed: " + imageUrl);
            // Failures are handed to AssetHelper keyed by the requested url.
            AssetHelper.getInstance(M2aApp.getInstance()).manageErrorOnImageLoaded(imageUrl);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Picasso load image callback
     */
    private static class M2APicassoLoadImageCallback implements Callback {

        private final String imageUri;

        /**
         * Instantiates a new M2a picasso load image callback.
         *
         * @param imageUri the image url
         */
        public M2APicassoLoadImageCallback(String imageUri) {
            this.imageUri = imageUri;
        }

        /**
         * Instantiates a new M2a picasso load image callback.
         *
         * @param imageUri    the image uri
         */
        public M2APicassoLoadImageCallback(String imageUri, AssetHelper.ImageSetter imageSetter) {
            // The setter argument is not stored. This behaves like the one-argument constructor.
            this.imageUri = imageUri;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Exception e) {
            M2ALog.d(TAG, "image onError: " + imageUri);
            AssetHelper.getInstance(M2aApp.getInstance()).manageErrorOnImageLoaded(imageUri);
        }
    }
}
