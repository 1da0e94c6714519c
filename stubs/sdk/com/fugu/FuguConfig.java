// Stand-in for the Fugu chat SDK: there is no chat service; every call only logs what it is
// given and opens no screen.
package com.fugu;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * The chat SDK's entry point used by the app.
 */
public final class FuguConfig {
    static final String TAG = "Fugu";
    private static final FuguConfig INSTANCE = new FuguConfig();

    private FuguConfig() {
    }

    public static FuguConfig getInstance() {
        return INSTANCE;
    }

    /** Would open the list of the customer's conversations under the given title. */
    public void showConversations(Activity activity, String title) {
        Log.i(TAG, "showConversations from " + activity.getClass().getName() + " title=" + title);
    }

    /** Would open the chat between two users on one transaction, tagged with the given tags. */
    public void showPeerChat(String transactionId, String userUniqueKey, String otherUserUniqueKey,
                             String channelName, ArrayList<String> tags) {
        Log.i(TAG, "showPeerChat transaction=" + transactionId + " user=" + userUniqueKey + " other="
                + otherUserUniqueKey + " channel=" + channelName + " tags=" + tags);
    }
}
