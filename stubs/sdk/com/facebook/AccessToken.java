// Stand-in for the Facebook SDK: the token a sign-in grants.
package com.facebook;

/**
 * A signed-in account's token and user id.
 */
public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
