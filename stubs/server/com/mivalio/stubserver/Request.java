// Stands in for the back-end's view of one incoming call (path, parameters, caller).
package com.mivalio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.util.Map;

/**
 * One call as a handler sees it. {@link #params} holds the query-string and body parameters (form
 * fields, or the top-level members of a JSON body); values the app sends as stringified JSON stay text
 * and are read with {@link #json}.
 */
public final class Request {

    public final String method;
    public final String path;
    public final Map<String, String> params;
    /** The caller's address. */
    public final InetAddress remote;
    /** The raw body and its content type, for a handler that needs more than the parameters. */
    public final String contentType;
    public final byte[] body;
    public final Store store;

    Request(String method, String path, Map<String, String> params, InetAddress remote,
            String contentType, byte[] body, Store store) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.remote = remote;
        this.contentType = contentType;
        this.body = body;
        this.store = store;
    }

    /** The parameter, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter, or {@code fallback} when it is missing or empty. */
    public String get(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** The parameter as an int, or {@code fallback} when missing or empty. */
    public int getInt(String name, int fallback) {
        String v = get(name, null);
        return v == null ? fallback : (int) Double.parseDouble(v);
    }

    /** The parameter as a double, or {@code fallback} when missing or empty. */
    public double getDouble(String name, double fallback) {
        String v = get(name, null);
        return v == null ? fallback : Double.parseDouble(v);
    }

    /** A parameter holding JSON text (an object or array the app sent stringified), or null. */
    public JsonElement json(String name) {
        String v = get(name, null);
        return v == null ? null : JsonParser.parseString(v);
    }

    /**
     * The account whose access token the call carries ({@code access_token}).
     *
     * @throws Reply.Failure with the invalid-access-token code when no account has it
     */
    public Store.Account account() {
        Store.Account a = store.byToken(get("access_token"));
        if (a == null) {
            throw new Reply.Failure(Reply.INVALID_ACCESS_TOKEN, "Your session has expired. Please sign in again.");
        }
        return a;
    }
}
