// Stand-in for the Facebook SDK: the signed-in account's profile request. The account is the one
// named by the system properties facebook.id, facebook.email and facebook.name.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the signed-in account's profile: id, name, first_name, last_name and, when the
 * account has one, email.
 */
public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    /** Receives the profile. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Answers on the main thread. The name is split at its last space into first and last name.
     */
    public void executeAsync() {
        String name = System.getProperty("facebook.name", "").trim();
        int space = name.lastIndexOf(' ');
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId())
                    .put("name", name)
                    .put("first_name", space < 0 ? name : name.substring(0, space))
                    .put("last_name", space < 0 ? "" : name.substring(space + 1))
                    .putOpt("email", System.getProperty("facebook.email"));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }
}
