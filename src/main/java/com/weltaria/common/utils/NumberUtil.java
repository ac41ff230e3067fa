/*
 * Converts numbers, numeric text and decimal text to int, with the default for null or non-numeric
 * input.
 */
package com.weltaria.common.utils;

/**
 * Lenient number parsing: anything that is not a number gives the default.
 */
public class NumberUtil {

    public static int toInt(Object value, int defValue) {
        if (value instanceof Number) {
            // Numbers are cast with intValue, so 3.9 becomes 3 and longs beyond int range wrap.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal text is parsed as double and truncated: " 2.7 " gives 2, and "NaN" gives
                // 0.
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    public static int parseInt(String value, int defValue) {
        return toInt(value, defValue);
    }
}
