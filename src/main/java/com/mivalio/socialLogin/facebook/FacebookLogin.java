package com.mivalio.socialLogin.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook sign-in for a screen: asks for the public profile and e-mail, then reads the account's
 * profile and hands it to the listener. Call {@link #loginViaFacebook} once, and pass the screen's
 * activity results to the returned CallbackManager.
 */
public class FacebookLogin {
    /** The social type reported for a Facebook sign-in. */
    public static final int FACEBOOK = 1;

    private final Activity activity;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers the listener for the sign-ins started by {@link #doLogin()}.
     *
     * @return the manager that must receive the screen's activity results
     */
    public CallbackManager loginViaFacebook(final OnFacebookLoginListener listener) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                fetchProfile(result.getAccessToken(), listener);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
        return callbackManager;
    }

    /** Starts the sign-in. */
    public void doLogin() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void fetchProfile(AccessToken accessToken, final OnFacebookLoginListener listener) {
        GraphRequest.newMeRequest(accessToken, (me, response) -> listener.onSocialLogin(FACEBOOK,
                new FacebookLoginData(me.optString("id"), me.optString("email"),
                        me.optString("first_name"), me.optString("last_name")))).executeAsync();
    }
}
