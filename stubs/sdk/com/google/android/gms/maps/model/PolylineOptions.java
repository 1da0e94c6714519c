// Stand-in for the Google Maps SDK: the points and look of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline settings, given to {@code GoogleMap.addPolyline}.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Whether the segments follow the earth's curve: nothing is drawn, so it changes nothing. */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
