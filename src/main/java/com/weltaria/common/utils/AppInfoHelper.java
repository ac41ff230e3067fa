/*
 * Gives the app's version name for a given context by passing the context straight to
 * UserAppHelper.getVersionName, through one shared instance.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

/**
 * The app's version name (UserAppHelper.getVersionName).
 */
public class AppInfoHelper {

    private static final AppInfoHelper instance = new AppInfoHelper();

    public static AppInfoHelper getInstance() {
        return instance;
    }

    public String getVersionName(Context ctx) {
        return UserAppHelper.getVersionName(ctx);
    }
}
