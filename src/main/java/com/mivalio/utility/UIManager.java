package com.mivalio.utility;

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

    /**
     * Whether this build is a white-label one, with the platform's logo, demo notice, welcome
     * pop-up and device-type choice left out. This build is not: it keeps all of them.
     */
    public static boolean isWhiteLabel() {
        return false;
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
