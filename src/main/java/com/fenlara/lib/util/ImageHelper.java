/*
 * Fits a drawable into an ImageView with a fade-in and a transform matrix that fills the view. The
 * UI-thread pre-step starts the fade and records the drawable and view sizes. The background step
 * turns those sizes into a scale and translation, and the post step applies that matrix to the
 * view.
 */
package com.fenlara.lib.util;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;

public class ImageHelper {

    // scale the image to fill the imageview, centring it horizontally or keeping its top
    public static void transformImageToCropBottom(ImageView thumb, Drawable img) {

        if (thumb == null || img == null) {
            return;
        }

        // The three steps share the matrix and sizes through the task's fields, so the background
        // step uses the sizes read on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            private Matrix mDrawMatrix;
            public int dheight;
            public int dwidth;
            public int vheight;
            public int vwidth;

            @Override
            protected void onPreExecute() {
                // Fades from transparent to the image over 300 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[]{new ColorDrawable(Color.TRANSPARENT), img});
                thumb.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(300);

                mDrawMatrix = new Matrix();
                mDrawMatrix.reset();

                dwidth = img.getIntrinsicWidth();
                dheight = img.getIntrinsicHeight();

                img.setBounds(0, 0, dwidth, dheight);

                vwidth = thumb.getWidth();
                vheight = thumb.getHeight();
            }

            @Override
            protected Void doInBackground(Void... params) {
                float scale;
                float dx, dy;

                // Cross-multiplied aspect test, true when the drawable is wider than the view:
                // 400x200 in 300x300 gives 120000 > 60000, so scale 1.5 and dx -150.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dx = 0;
                    // Only wide drawables are centred vertically; a 100x200 drawable in 300x300
                    // scales by 3 with dy 0, losing its bottom 300px.
                    dy = (vheight - dheight * scale) * (dwidth <= dheight ? 0 : 0.5f);
                }
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(dx, dy);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (thumb != null && mDrawMatrix != null) {
                    thumb.setImageMatrix(mDrawMatrix);
                }
            }
        }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
    }
}
