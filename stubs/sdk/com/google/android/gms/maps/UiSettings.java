// Stand-in for the Google Maps SDK: the map's control switches; the stand-in draws no controls.
package com.google.android.gms.maps;

/**
 * Which map controls are on. The stand-in draws none, so the switches change nothing.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
