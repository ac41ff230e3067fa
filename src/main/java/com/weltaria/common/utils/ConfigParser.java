/*
 * Turns loose config values into an int through NumberUtil.toInt, or into a string through
 * toString, with the default on null.
 */
package com.weltaria.common.utils;

/**
 * Reads configuration values with defaults.
 */
public class ConfigParser {

    public static int getInt(Object value, int defValue) {
        return NumberUtil.toInt(value, defValue);
    }

    public static String getString(Object value, String defValue) {
        return value == null ? defValue : value.toString();
    }
}
