package com.mivalio.mapfiles;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Helpers for moving the agent's marker on the tracking map.
 */
public final class MapUtils {
    /** How long a marker takes to turn, in milliseconds. */
    private static final long ROTATION_MS = 500;

    private MapUtils() {
    }

    /**
     * Initial great-circle bearing from one point to another, in degrees clockwise from north
     * (0 to 360). A missing start point (a path of one point, before any earlier position is
     * known) gives 0.
     */
    public static float getBearing(LatLng from, LatLng to) {
        if (from == null) {
            return 0;
        }
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Turns the marker to the given rotation the short way round, smoothly on the main thread.
     */
    public static void rotateMarker(final Marker marker, final float toRotation) {
        final float start = marker.getRotation();
        final float turn = ((toRotation - start) % 360 + 540) % 360 - 180;
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = interpolator.getInterpolation(Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ROTATION_MS));
                marker.setRotation(((start + t * turn) % 360 + 360) % 360);
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
