/*
 * Converts loosely typed values to boolean, string or double, with a default when a value does not
 * fit.
 */
package com.weltaria.common.utils;

/**
 * Lenient conversions of loosely typed values.
 */
public class TypeUtil {

    public static boolean getBoolean(Object value, boolean defValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero int value is true; 0.5 becomes 0 through intValue and so is false.
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String s = value.toString().trim();
            // Text is trimmed and only true/false in any case and 1/0 are read; "yes" gives the
            // default.
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return defValue;
    }

    public static String objectToString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String objToString(Object value) {
        return objectToString(value);
    }

    public static double parseDouble(String value, double defValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
