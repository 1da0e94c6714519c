package com.mivalio.socialLogin.facebook;

/**
 * Told how a Facebook sign-in started by {@link FacebookLogin#doLogin()} ended.
 */
public interface OnFacebookLoginListener {

    /** The customer backed out of the sign-in. */
    void onCancel();

    /** The sign-in failed. */
    void onError();

    /**
     * The sign-in succeeded.
     *
     * @param socialType which network signed in, e.g. {@link FacebookLogin#FACEBOOK}
     * @param loginData  the account's id, e-mail and names
     */
    void onSocialLogin(int socialType, FacebookLoginData loginData);
}
