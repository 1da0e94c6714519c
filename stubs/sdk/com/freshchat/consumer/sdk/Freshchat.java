// Stand-in for the Freshchat SDK (support chat): there is no Freshchat service; the call only
// logs what it is given and opens no screen.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Freshchat's entry point used by the app.
 */
public final class Freshchat {
    private Freshchat() {
    }

    /** Would open the customer's support conversations. */
    public static void showConversations(Context context) {
        Log.i("Freshchat", "showConversations from " + context.getClass().getName());
    }
}
