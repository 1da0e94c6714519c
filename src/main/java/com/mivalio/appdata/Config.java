package com.mivalio.appdata;

import android.content.Context;

import com.mivalio.BuildConfig;
import com.mivalio.utility.Prefs;

/**
 * Server selection. Each {@link AppMode} names one back-end host; {@link AppMode#MANUAL} uses the
 * address typed into the splash screen's debug dialog, saved in {@link Prefs} under
 * {@link #KEY_MANUAL_URL}. The chosen mode is saved under {@link #KEY_APP_MODE}.
 */
public class Config {

    /** Prefs key of the chosen app mode's name. */
    public static final String KEY_APP_MODE = "app_mode";
    /** Prefs key of the manual server address, e.g. "http://127.0.0.1:8089/". */
    public static final String KEY_MANUAL_URL = "app_manual_code";

    /** The servers the app can talk to; every URL ends with "/". */
    public enum AppMode {
        TEST("https://test.api.invalid/"),
        KWIK_LIVE("https://api.invalid/"),
        MANUAL(null);

        private final String url;

        AppMode(String url) {
            this.url = url;
        }
    }

    /** The mode a fresh install starts in: the live server for release builds. */
    public static AppMode getDefaultAppMode() {
        return isRelease() ? AppMode.KWIK_LIVE : AppMode.TEST;
    }

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    /** Whether this build talks to the live server by default. */
    public static boolean isLiveServer() {
        return getDefaultAppMode() == AppMode.KWIK_LIVE;
    }

    /** The saved mode, or the default one when nothing (or an unknown name) is saved. */
    public static AppMode getAppMode(Context context) {
        String name = Prefs.with(context).getString(KEY_APP_MODE, getDefaultAppMode().name());
        for (AppMode mode : AppMode.values()) {
            if (mode.name().equals(name)) return mode;
        }
        return getDefaultAppMode();
    }

    public static String getCurrentAppModeName(Context context) {
        return getAppMode(context).name();
    }

    public static void setAppMode(Context context, String appModeName) {
        Prefs.with(context).save(KEY_APP_MODE, appModeName);
    }

    /**
     * Base URL of the back end, always ending with "/". In MANUAL mode it is the saved manual
     * address (the default mode's host while none is saved).
     */
    public static String getServerUrl(Context context) {
        AppMode mode = getAppMode(context);
        String url = mode == AppMode.MANUAL
                ? Prefs.with(context).getString(KEY_MANUAL_URL, getDefaultAppMode().url)
                : mode.url;
        return url.endsWith("/") ? url : url + "/";
    }

    /** Port of the MQTT broker that live tracking subscribes on. */
    public static final int MQTT_PORT = 1883;

    /** The MQTT broker of live tracking: the server setting's host on {@link #MQTT_PORT}. */
    public static String getMqttUrl(Context context) {
        return "tcp://" + android.net.Uri.parse(getServerUrl(context)).getHost() + ":" + MQTT_PORT;
    }
}
