// Stand-in for the Facebook SDK: a failed Facebook operation.
package com.facebook;

/**
 * A Facebook operation that failed.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
