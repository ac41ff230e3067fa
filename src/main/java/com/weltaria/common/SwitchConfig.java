/*
 * Loads settings.properties from the app's assets once, lazily, and answers typed lookups from it.
 * For each key a Java system property of the same name is checked first, then the file, then an
 * optional alternate key, then the caller's default. A file that is missing or fails to load
 * leaves an empty set cached, so every lookup falls back to its default.
 */
package com.weltaria.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Build-time settings of the game, read from the asset settings.properties. A Java system
 * property of the same name overrides a value, so a run or test can point a setting elsewhere.
 */
public class SwitchConfig {

    public static final String SETTINGS_FILE = "settings.properties";

    private static Properties settings;

    /**
     * Synchronized, so concurrent first callers load the file only once.
     */
    private static synchronized Properties settings() {
        if (settings == null) {
            Properties props = new Properties();
            InputStream in = null;
            try {
                in = UserApp.curApp().getAssets().open(SETTINGS_FILE);
                props.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                UserApp.LogE("SwitchConfig", "no " + SETTINGS_FILE + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This is assigned even after a failure, so a failed load is not retried in this
            // process.
            settings = props;
        }
        return settings;
    }

    private static String get(String key) {
        if (key == null) {
            return null;
        }
        // System properties are read on each call and never cached, so a change takes effect on
        // the next lookup.
        String value = System.getProperty(key);
        return value != null ? value : settings().getProperty(key);
    }

    /**
     * The value of key, else of altKey, else defValue.
     */
    public static String getConfigValue(String key, String altKey, String defValue) {
        String value = get(key);
        if (value == null) {
            value = get(altKey);
        }
        // Only a value that was found is trimmed; defValue comes back exactly as given.
        return value == null ? defValue : value.trim();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        String value = getConfigValue(key, null, null);
        // An empty value means the default; any other text is false unless it equals "true"
        // ignoring case, so "yes" gives false.
        return value == null || value.isEmpty() ? defValue : Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int defValue) {
        try {
            // The value " 12 " trims to 12, while "abc" throws NumberFormatException and yields
            // defValue.
            return Integer.parseInt(getConfigValue(key, null, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
