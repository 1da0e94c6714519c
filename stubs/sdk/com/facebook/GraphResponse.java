// Stand-in for the Facebook SDK: the answer to a profile request.
package com.facebook;

import org.json.JSONObject;

/**
 * A profile request's answer.
 */
public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
