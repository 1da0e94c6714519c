package com.mivalio.appdata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.CancelConfig;
import com.mivalio.utility.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The app configuration fetched from the server at launch, and the settings taken from it, kept
 * in {@link Prefs} so they hold across launches.
 */
public class AppConfig {
    private static final String KEY_CONFIG = "app_config";
    private static final String KEY_N_LEVEL = "is_n_level_app";
    private static final String KEY_BOOK_SCHEDULE = "is_book_schedule_available";
    private static final String KEY_VERTICAL = "vertical";
    private static final String KEY_CANCEL_CONFIG = "cancel_config";
    private static final String KEY_TIP_REQUIRED = "is_tip_required";
    private static final String KEY_TIP_TYPE = "tip_type";
    private static final String KEY_TIP_LOCATION = "tip_location";
    private static final String KEY_TIP_VALUES = "tip_values";
    private static final String KEY_PREFILLED_DATA = "show_prefilled_data";
    private static final String KEY_SERVICE_PROVIDERS = "show_service_providers";
    private static final String KEY_CREDITS = "credits";

    /** The configuration as last fetched, or null before the first fetch. */
    public static Datum getConfig(Context context) {
        return Prefs.with(context).getObject(KEY_CONFIG, Datum.class);
    }

    public static void saveConfig(Context context, Datum config) {
        Prefs.with(context).saveObject(KEY_CONFIG, config);
    }

    public static boolean getIsNLevelApp(Context context) {
        return Prefs.with(context).getBoolean(KEY_N_LEVEL, false);
    }

    /** Whether the catalogue is browsed level by level (N-level work flow). */
    public static void setIsNLevelApp(Context context, boolean isNLevel) {
        Prefs.with(context).save(KEY_N_LEVEL, isNLevel);
    }

    public static void setIsBookScheduleAvailable(Context context, boolean available) {
        Prefs.with(context).save(KEY_BOOK_SCHEDULE, available);
    }

    public static int getVertical(Context context) {
        return Prefs.with(context).getInt(KEY_VERTICAL, 0);
    }

    /** The business vertical (deliveries, taxi, …) the app runs as. */
    public static void setVertical(Context context, int vertical) {
        Prefs.with(context).save(KEY_VERTICAL, vertical);
    }

    /** Which order statuses may be cancelled; empty while none is known. */
    public static List<CancelConfig> getCancelConfig(Context context) {
        String json = Prefs.with(context).getString(KEY_CANCEL_CONFIG, null);
        return json == null ? new ArrayList<>()
                : new Gson().fromJson(json, new TypeToken<List<CancelConfig>>() {
                }.getType());
    }

    public static void setCancelConfig(Context context, List<CancelConfig> cancelConfig) {
        Prefs.with(context).saveObject(KEY_CANCEL_CONFIG, cancelConfig);
    }

    public static boolean isTipRequired(Context context) {
        return Prefs.with(context).getBoolean(KEY_TIP_REQUIRED, false);
    }

    public static void setIsTipRequired(Context context, boolean required) {
        Prefs.with(context).save(KEY_TIP_REQUIRED, required);
    }

    /** 0: tips are amounts; 1: tips are percentages. */
    public static int getTipType(Context context) {
        return Prefs.with(context).getInt(KEY_TIP_TYPE, 0);
    }

    public static void setTipType(Context context, int tipType) {
        Prefs.with(context).save(KEY_TIP_TYPE, tipType);
    }

    /** Whether the tip is asked for on the payment screen. */
    public static boolean isTipLocation(Context context) {
        return Prefs.with(context).getBoolean(KEY_TIP_LOCATION, false);
    }

    public static void setTipLocation(Context context, boolean onPaymentScreen) {
        Prefs.with(context).save(KEY_TIP_LOCATION, onPaymentScreen);
    }

    /** The four preset tips, as the server sends them: "[a,b,c,d]"; null when none. */
    public static String getTipValues(Context context) {
        return Prefs.with(context).getString(KEY_TIP_VALUES, null);
    }

    public static void setTipValues(Context context, String tipValues) {
        Prefs.with(context).save(KEY_TIP_VALUES, tipValues);
    }

    public static void setShowPreFilledData(Context context, int showPrefilledData) {
        Prefs.with(context).save(KEY_PREFILLED_DATA, showPrefilledData);
    }

    public static void setShowServiceProviders(Context context, boolean show) {
        Prefs.with(context).save(KEY_SERVICE_PROVIDERS, show);
    }

    /** The user's wallet credits. */
    public static double getCredits(Context context) {
        return Double.parseDouble(Prefs.with(context).getString(KEY_CREDITS, "0"));
    }

    public static void setCredits(Context context, double credits) {
        Prefs.with(context).save(KEY_CREDITS, String.valueOf(credits));
    }

    /** Whether an order may be booked for a later time. */
    public static boolean isBookScheduleAvailable(Context context) {
        return Prefs.with(context).getBoolean(KEY_BOOK_SCHEDULE, false);
    }

    /** Whether the customer chooses the agent before booking. */
    public static boolean getShowServiceProviders(Context context) {
        return Prefs.with(context).getBoolean(KEY_SERVICE_PROVIDERS, false);
    }
}
