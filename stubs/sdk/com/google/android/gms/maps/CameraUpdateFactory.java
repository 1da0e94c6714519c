// Stand-in for the Google Maps SDK: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera moves. Bounds are fitted in the Web Mercator projection with 256 dp tiles, as on a
 * real map.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h, d) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(current.target, current.zoom + amount));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less the
     * padding (pixels) on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, d) -> {
            double south = mercatorY(bounds.southwest.latitude), north = mercatorY(bounds.northeast.latitude);
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double widthDp = Math.max(1, (w - 2.0 * padding) / d), heightDp = Math.max(1, (h - 2.0 * padding) / d);
            double zoom = Math.min(log2(widthDp * 360 / 256 / lngSpan), log2(heightDp * 2 * Math.PI / 256 / (north - south)));
            double centreLat = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2)) - Math.PI / 2);
            return new CameraPosition(new LatLng(centreLat, bounds.southwest.longitude + lngSpan / 2), (float) zoom);
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    /** log2 of x; an empty span (x infinite) gives infinity, which the map clamps to its maximum. */
    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
