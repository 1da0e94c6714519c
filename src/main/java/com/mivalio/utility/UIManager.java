package com.mivalio.utility;

import com.mivalio.BuildConfig;
import com.mivalio.R;

/**
 * Build-wide choices of look: branding, splash background and map theme.
 */
public final class UIManager {

    /** Splash background as a plain colour. */
    private static final int SPLASH_COLOUR = 0;

    /**
     * True while a super-category fetch that opens the home screen is running, so that a second
     * request is not started.
     */
    public static boolean isGetSuperCategoriesInProgress;

    private UIManager() {
    }

    /** A white-label build is the merchant's own app rather than the universal one. */
    public static boolean isWhiteLabel() {
        return !BuildConfig.IS_UNIVERSAL;
    }

    /** The splash background: 0 or 1 for the plain colour, 2 for the looping video. */
    public static int getSplashBackground() {
        return SPLASH_COLOUR;
    }

    public static boolean isMapThemeLight() {
        return true;
    }

    /** The map style matching {@link #isMapThemeLight()}. */
    public static int getMapStyle() {
        return R.raw.map_style_light;
    }
}
