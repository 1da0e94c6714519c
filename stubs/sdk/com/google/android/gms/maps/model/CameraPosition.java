// Stand-in for the Google Maps SDK: where the map's camera looks.
package com.google.android.gms.maps.model;

/**
 * A camera target and zoom level (0 shows the whole world in 256 dp, each level doubles it).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Builds a camera position; unset parts are the equator/meridian point and zoom 0.
     */
    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
