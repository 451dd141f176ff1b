/*
 * Typed save and load overloads over the app's default shared preferences, keyed by string; a save
 * shows in loads at once and reaches disk in the background.
 */
package com.valvidex.notificationapps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes values in the app's default shared preferences.
 */
public class Prefs {

    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        // The application context keeps the wrapper from holding on to an activity that was passed
        // in.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Prefs get(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public String load(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean load(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The default picks the overload: load(key, 0) reads an int and load(key, 0L) a long, and
     * reading a key as a type other than the one it was saved with throws ClassCastException.
     */
    public int load(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long load(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }
}
