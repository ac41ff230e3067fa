package com.weltaria.common.utils;

import com.weltaria.common.SwitchConfig;

/**
 * The market (platform) the build is made for, in lower case (setting PlatformName).
 */
public class PlatformInfo {

    private static final PlatformInfo instance = new PlatformInfo();

    public static PlatformInfo getInstance() {
        return instance;
    }

    public String getPlatformName() {
        // This is read from SwitchConfig on each call. Nothing is cached here.
        return SwitchConfig.getConfigValue("PlatformName", null, "");
    }
}
