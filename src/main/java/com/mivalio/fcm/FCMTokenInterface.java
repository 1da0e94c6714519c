package com.mivalio.fcm;

/**
 * Told the outcome of a push-token fetch started by {@link FCMInstanceIdService#setCallback}.
 */
public interface FCMTokenInterface {

    void onTokenReceived(String token);

    void onFailure();
}
