// Stand-in for the Google Maps SDK: a change to apply to the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by {@link CameraUpdateFactory} and applied by {@link GoogleMap}.
 */
public final class CameraUpdate {

    /** Works out the new camera from the current one and the map's size in pixels. */
    interface Move {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
