// Stand-in for the Batch SDK (push and analytics): there is no Batch service; every call only
// logs what it is given.
package com.batch.android;

import android.location.Location;
import android.util.Log;

/**
 * Batch's entry points used by the app.
 */
public final class Batch {
    static final String TAG = "Batch";

    private Batch() {
    }

    /** The current user's events, location and data. */
    public static final class User {
        private User() {
        }

        public static void trackEvent(String event) {
            Log.i(TAG, "trackEvent " + event);
        }

        public static void trackEvent(String event, String label) {
            Log.i(TAG, "trackEvent " + event + " label=" + label);
        }

        public static void trackLocation(Location location) {
            Log.i(TAG, "trackLocation " + location);
        }

        /** A new editor for the user's identifier and attributes. */
        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }
    }

    /** In-app messages. */
    public static final class Messaging {
        private Messaging() {
        }

        /** With do-not-disturb on, in-app messages are held back instead of shown. */
        public static void setDoNotDisturbEnabled(boolean enabled) {
            Log.i(TAG, "setDoNotDisturbEnabled " + enabled);
        }
    }
}
