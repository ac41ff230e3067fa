package com.weltaria.ad;

import com.weltaria.common.SwitchConfig;

/**
 * The ads constants of the build; they live in the same settings file as SwitchConfig.
 */
public class AdsContantReader {

    /**
     * Reads go through SwitchConfig, so an ads constant and a switch with the same key share one
     * value.
     */
    public static boolean getAdsContantValueBool(String key, boolean defValue) {
        return SwitchConfig.getBoolean(key, defValue);
    }

    public static int getAdsContantValueInt(String key, int defValue) {
        return SwitchConfig.getInt(key, defValue);
    }
}
