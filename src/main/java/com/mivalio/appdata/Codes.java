package com.mivalio.appdata;

/**
 * Codes shared with the server. Every answer carries one of the {@link StatusCode} values in its
 * {@code status} field; 900 never comes from the server and marks a request that got no answer.
 */
public interface Codes {

    enum StatusCode {
        /** The request did what was asked. */
        ACTION_COMPLETE(200),
        /** The request failed; the message says why and is shown to the user. */
        SHOW_ERROR_MESSAGE(201),
        /** The access token is unknown or expired: the session is over. */
        INVALID_ACCESS_TOKEN(101),
        /** Wrong or missing parameters, or nothing found. */
        BAD_REQUEST(400),
        /** The chosen time has passed (e.g. a booking slot). */
        TIME_EXPIRED_ERROR(410),
        /** No answer: no network, time-out or an unreadable reply. */
        NO_RESPONSE(900);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
