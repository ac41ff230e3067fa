/*
 * Passes the caller's context to UserAppHelper.getVersionName and returns its result unchanged;
 * the shared instance holds no state of its own.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

/**
 * The app's version name (UserAppHelper.getVersionName).
 */
public class AppVersionUtil {

    private static final AppVersionUtil instance = new AppVersionUtil();

    public static AppVersionUtil getInstance() {
        return instance;
    }

    public String getVersionName(Context ctx) {
        return UserAppHelper.getVersionName(ctx);
    }
}
