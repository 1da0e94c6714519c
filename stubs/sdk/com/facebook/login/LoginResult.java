// Stand-in for the Facebook SDK: a completed sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A sign-in that succeeded, with its token.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
