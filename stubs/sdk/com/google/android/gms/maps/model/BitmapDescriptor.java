// Stand-in for the Google Maps SDK: a marker image, never drawn.
package com.google.android.gms.maps.model;

/**
 * A marker image given either as a drawable resource or as a bitmap; the stand-in draws none.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
