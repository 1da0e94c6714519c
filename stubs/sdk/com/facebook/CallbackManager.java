// Stand-in for the Facebook SDK: receives the activity results meant for Facebook screens.
package com.facebook;

import android.content.Intent;

/**
 * Gets every activity result of the screen that signs in. The stand-in opens no Facebook screen,
 * so no result is ever its own.
 */
public interface CallbackManager {

    /** @return whether the result belonged to a Facebook screen */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
