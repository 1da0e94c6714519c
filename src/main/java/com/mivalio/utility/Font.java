package com.mivalio.utility;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the app's texts, taken from the platform's own font families.
 */
public final class Font {

    private Font() {
    }

    public static Typeface getRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    /**
     * The typeface of an N-level catalogue line for the given Typeface style
     * ({@link Typeface#NORMAL}, {@link Typeface#BOLD}, {@link Typeface#ITALIC} or
     * {@link Typeface#BOLD_ITALIC}).
     */
    public static Typeface getTypeFaceNLevel(Context context, int style) {
        return Typeface.create("sans-serif", style);
    }
}
