/*
 * Parses text values into a boolean, false unless recognised, or an int, through TypeUtil and
 * NumberUtil.
 */
package com.weltaria.common.utils;

/**
 * Values kept as text.
 */
public class ValueUtil {

    public static boolean toBoolean(String value) {
        return TypeUtil.getBoolean(value, false);
    }

    public static int toInt(String value, int defValue) {
        return NumberUtil.toInt(value, defValue);
    }
}
