package com.weltaria.common;

/**
 * What the build is: a game of its own, or the SDK inside another product (setting AppType).
 */
public class AppType {
    /**
     * Values of the AppType setting. UserAppHelper.getAppType falls back to GAME.
     */
    public static final String GAME = "GAME";
    public static final String SDK = "SDK";
}
