// Stand-in for the Google Maps SDK: how a new marker should look and where it sits.
package com.google.android.gms.maps.model;

/**
 * Marker settings, given to {@code GoogleMap.addMarker}.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The marker's image, its anchor point and its order: nothing is drawn, so they change nothing. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
