/*
 * Reads four channel settings from SwitchConfig under fixed keys, each with an empty string as
 * default, through one stateless shared instance.
 */
package com.weltaria.common.utils;

import com.weltaria.common.SwitchConfig;

/**
 * Per-channel build settings: flag, country, A/B zone and A/B group.
 */
public class ChannelConfigHelper {

    private static final ChannelConfigHelper instance = new ChannelConfigHelper();

    public static ChannelConfigHelper getInstance() {
        return instance;
    }

    public String getChannelFlag() {
        // All four getters pass the same null and "" arguments; only the key differs.
        return SwitchConfig.getConfigValue("ChannelFlag", null, "");
    }

    public String getChannelCountry() {
        return SwitchConfig.getConfigValue("ChannelCountry", null, "");
    }

    public String getChannelAzb() {
        return SwitchConfig.getConfigValue("ChannelAzb", null, "");
    }

    public String getChannelAb() {
        return SwitchConfig.getConfigValue("ChannelAb", null, "");
    }
}
