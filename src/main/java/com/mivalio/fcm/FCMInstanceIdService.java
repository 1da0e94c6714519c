package com.mivalio.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the device's push token from Firebase Messaging.
 */
public final class FCMInstanceIdService {
    private FCMInstanceIdService() {
    }

    /**
     * Fetches the token and reports it to the callback on the main thread; an empty answer or a
     * failed fetch is reported as a failure.
     */
    public static void setCallback(final FCMTokenInterface callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()) {
                callback.onTokenReceived(task.getResult());
            } else {
                callback.onFailure();
            }
        });
    }
}
