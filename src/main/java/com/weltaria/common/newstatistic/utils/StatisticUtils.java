/*
 * Delegates int conversion with a default value to NumberUtil.toInt.
 */
package com.weltaria.common.newstatistic.utils;

import com.weltaria.common.utils.NumberUtil;

public class StatisticUtils {

    public static int toInt(Object value, int defValue) {
        return NumberUtil.toInt(value, defValue);
    }
}
