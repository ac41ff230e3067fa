package com.weltaria.common.utils;

import com.weltaria.common.SwitchConfig;

/**
 * The app store of the build: its package name (setting MarketPackage), "" for any store.
 */
public class MarketHelper {

    private static final MarketHelper instance = new MarketHelper();

    public static MarketHelper getInstance() {
        return instance;
    }

    public String getMarketName() {
        // The value is a package name. An empty result means no particular store.
        return SwitchConfig.getConfigValue("MarketPackage", null, "");
    }
}
