package com.mivalio.utility;

/**
 * The app's log wrapper: one place through which the screens write to the platform log.
 */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }
}
