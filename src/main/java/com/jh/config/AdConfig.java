package com.jh.config;

/**
 * A banner zone: refresh and close-cooldown times in seconds.
 */
public class AdConfig extends AdzConfig {
    public double banRefreshTime;
    /**
     * Both times are in seconds and may be fractional.
     */
    public double banCloseTime;
}
