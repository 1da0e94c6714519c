package com.mivalio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Key-value settings of the app, kept in the default SharedPreferences of the application
 * (file {@code <package>_preferences}). Objects are stored as their gson JSON text.
 */
public class Prefs {

    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Stores any object as JSON; a null object removes the key. */
    public void saveObject(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            save(key, GSON.toJson(value));
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Reads back an object stored with {@link #saveObject(String, Object)}; null when absent. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
