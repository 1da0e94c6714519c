// Stand-in for the Facebook SDK: Facebook sign-in. It signs in the account named by the system
// property facebook.id, and reports a cancelled sign-in when that property is unset.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Signs the customer in; the result goes to the callback registered last.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in with the given permissions; the callback hears the result on the main thread.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = System.getProperty("facebook.id");
        Log.i("LoginManager", "logIn " + permissions + " as " + id);
        FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty()) {
                target.onCancel();
            } else {
                target.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), id)));
            }
        });
    }
}
