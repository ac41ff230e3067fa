package com.dbtsdk.common.utils;

import android.text.TextUtils;

import com.weltaria.common.UserAppHelper;

/**
 * The channel a box-mode build reports: the AppsFlyer media source, else the app's channel.
 */
public class AFInfoUtils {

    private static final AFInfoUtils instance = new AFInfoUtils();

    public static AFInfoUtils getInstance() {
        return instance;
    }

    public String getAfChannel() {
        String media = UserAppHelper.getAppsflyerMedia();
        // A null or empty media source falls back to the app's channel.
        return TextUtils.isEmpty(media) ? UserAppHelper.getAppChannelStatic() : media;
    }
}
