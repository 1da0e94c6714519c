// Stand-in for the Google Maps SDK: a marker image, kept but never drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image given either as a drawable resource or as a bitmap.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The resource id, or 0 for a bitmap image. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
