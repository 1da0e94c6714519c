// Stand-in for the Google Maps SDK: a marker kept by the map (nothing is drawn).
package com.google.android.gms.maps.model;

/**
 * A marker on the map; its position and rotation can be changed after it was added.
 */
public final class Marker {
    private LatLng position;
    private float rotation;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Rotation in degrees clockwise. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
