/* Stand-in for the Google Maps SDK (Play services cannot run here): a marker image, either a
 * bitmap or a bitmap resource decoded when the marker is first drawn. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The resource the image comes from, or 0 for an image given as a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Null when the resource is not a bitmap. */
    public Bitmap toBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }
}
