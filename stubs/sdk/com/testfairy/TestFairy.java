// Stand-in for the TestFairy SDK (test-session recording): there is no TestFairy service; the
// call only logs what it is given.
package com.testfairy;

import android.content.Context;
import android.util.Log;

/**
 * TestFairy's entry point used by the app.
 */
public final class TestFairy {
    private TestFairy() {
    }

    /** Would start recording a test session under the app key. */
    public static void begin(Context context, String appToken) {
        Log.i("TestFairy", "begin " + context.getPackageName() + " token=" + appToken);
    }
}
