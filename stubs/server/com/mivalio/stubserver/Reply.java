// Stands in for the back-end's answer envelope: {"status": int, "message": String, "data": …}.
package com.mivalio.stubserver;

import com.google.gson.JsonObject;
import com.mivalio.appdata.Codes;

/**
 * The answer of one call. The server always sends it with HTTP 200 as
 * {@code {"status": …, "message": …, "data": …}}; {@code status} carries the outcome. A few answers
 * carry more top-level members ({@link #with}).
 */
public final class Reply {

    /** Success. */
    public static final int OK = Codes.StatusCode.ACTION_COMPLETE.getStatusCode();
    /** The plain failure the app's callers check (wrong parameters, nothing found, e-mail free …). */
    public static final int FAILURE = Codes.StatusCode.BAD_REQUEST.getStatusCode();
    /** A failure whose message the app shows. */
    public static final int SHOW_ERROR_MESSAGE = Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode();
    /** The access token is unknown: the session is over. */
    public static final int INVALID_ACCESS_TOKEN = Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode();

    /** The outcome code (one of the app's {@code Codes.StatusCode} values). */
    public final int status;
    public final String message;
    /** Anything gson can write (usually a {@code JsonObject} or {@code JsonArray}); may be null. */
    public final Object data;
    /** Top-level members besides status, message and data. */
    public final JsonObject extra = new JsonObject();

    public Reply(int status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /** Success with data. */
    public static Reply ok(Object data) {
        return new Reply(OK, "Successful", data);
    }

    /** Success with a message and data. */
    public static Reply ok(String message, Object data) {
        return new Reply(OK, message, data);
    }

    /** A failure with no data. */
    public static Reply fail(int status, String message) {
        return new Reply(status, message, null);
    }

    /** Where a browser is sent instead (HTTP 302), or null for the JSON envelope. */
    public String location;

    /** Sends a browser on to {@code url} (an HTTP redirect, for the pages a web view opens). */
    public static Reply redirect(String url) {
        Reply r = new Reply(302, "Found", null);
        r.location = url;
        return r;
    }

    /** Adds a top-level member to the envelope. */
    public Reply with(String name, Object value) {
        extra.add(name, StubServer.GSON.toJsonTree(value));
        return this;
    }

    /** Thrown from a handler (or a {@link Request} helper) to answer a failure at once. */
    public static final class Failure extends RuntimeException {
        final Reply reply;

        public Failure(int status, String message) {
            super(message);
            reply = fail(status, message);
        }
    }
}
