// Stand-in for the Google Maps SDK: a map that keeps its markers, polylines, style and camera
// but draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map handed out by {@link SupportMapFragment}. Camera moves take effect at once; their
 * callbacks and the "loaded" callback run on the main thread right after.
 */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private MapStyleOptions style;

    /** Is told when the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Is told when a camera move has ended. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style; there is nothing to draw it on. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    /** Nothing needs loading, so the callback runs on the main thread straight away. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            main.post(callback::onMapLoaded);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera at once, within the zoom range, sized by the map's view (or the screen
     * before the view is laid out), then reports the move finished.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        CameraPosition next = update.move.apply(camera, width, height, metrics.density);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        if (callback != null) {
            main.post(callback::onFinish);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
