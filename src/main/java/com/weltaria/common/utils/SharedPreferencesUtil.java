/*
 * Reads and writes strings, ints and booleans in one private preferences file named
 * DBTSharedPreferences, looked up from the caller's context on each call. Writes use apply, so
 * they return before reaching disk but are visible to later reads at once.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared key-value store.
 */
public class SharedPreferencesUtil {

    private static final String PREF_NAME = "DBTSharedPreferences";

    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * The file is fetched on every call rather than cached, so any context of the app works.
     */
    private SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context ctx, String key, String defValue) {
        return prefs(ctx).getString(key, defValue);
    }

    /** A null value removes the key. */
    public void setString(Context ctx, String key, String value) {
        if (value == null) {
            // Removing the key instead of storing null means a later getString returns the
            // caller's default.
            prefs(ctx).edit().remove(key).apply();
        } else {
            prefs(ctx).edit().putString(key, value).apply();
        }
    }

    public int getInt(Context ctx, String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(ctx).getInt(key, defValue);
    }

    public void setInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public boolean getBoolean(Context ctx, String key, boolean defValue) {
        return prefs(ctx).getBoolean(key, defValue);
    }

    public void setBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }
}
