/*
 * Forwards getChannel to ChannelHelper's shared instance, so both classes return the same channel
 * value.
 */
package com.weltaria.common.utils;

/**
 * The app's channel (ChannelHelper).
 */
public class ChannelUtil {

    private static final ChannelUtil instance = new ChannelUtil();

    public static ChannelUtil getInstance() {
        return instance;
    }

    public String getChannel() {
        return ChannelHelper.getInstance().getChannel();
    }
}
