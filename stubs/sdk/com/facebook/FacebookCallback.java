// Stand-in for the Facebook SDK: how a Facebook operation ended.
package com.facebook;

/**
 * Told the result of a Facebook operation such as a sign-in.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
