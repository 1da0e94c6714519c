// Stand-in for the Google Maps SDK: makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Wraps a resource id or a bitmap as a marker image.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
