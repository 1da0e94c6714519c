// Stand-in for the Google Maps SDK: a line kept by the map (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline on the map, holding a copy of the points and look it was added with.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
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
