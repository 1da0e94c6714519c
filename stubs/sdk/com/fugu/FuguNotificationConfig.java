// Stand-in for the Fugu chat SDK: chat notifications. There is no chat service; the call only
// logs what it is given.
package com.fugu;

import android.util.Log;

/**
 * The chat SDK's notification settings used by the app.
 */
public final class FuguNotificationConfig {
    private FuguNotificationConfig() {
    }

    /** Would register the device's push token for chat notifications. */
    public static void updateFcmRegistrationToken(String token) {
        Log.i(FuguConfig.TAG, "updateFcmRegistrationToken " + token);
    }
}
