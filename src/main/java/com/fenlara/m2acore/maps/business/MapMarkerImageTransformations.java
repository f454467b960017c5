/*
 * Picasso transformation that shrinks or grows a bitmap to fit a fixed limit while keeping its
 * aspect ratio, so marker images come out at a uniform size.
 */
package com.fenlara.m2acore.maps.business;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * This class is a resize transformation into Picasso object to resize images for maps.
 */

public class MapMarkerImageTransformations implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public MapMarkerImageTransformations(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int targetWidth, targetHeight;
        double aspectRatio;

        // The longer side is set to its limit and the other side follows the ratio. For example,
        // 400x200 with limits of 215 gives 215x107, because 0.5*215 is truncated. Squares take the
        // else branch.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

        // Picasso's transformation contract requires the source to be recycled when a new bitmap
        // is returned. Recycling it when it is the result would destroy the output.
        if (result != source) {
            // Same bitmap is returned if sizes are the same.
            source.recycle();
        }

        return result;

    }

    @Override
    public String key() {
        // Picasso uses this key for cache identity, so two instances with the same limits share
        // cached results.
        return maxWidth + "x" + maxHeight;
    }
}
