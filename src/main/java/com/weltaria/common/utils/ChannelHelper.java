/*
 * Returns the app channel from UserAppHelper.getAppChannelStatic, read again on each call, through
 * one stateless shared instance.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserAppHelper;

/**
 * The app's channel.
 */
public class ChannelHelper {

    private static final ChannelHelper instance = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return instance;
    }

    public String getChannel() {
        return UserAppHelper.getAppChannelStatic();
    }
}
