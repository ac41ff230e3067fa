/*
 * Hands out one shared, eagerly built instance whose only job is to read the app's version name
 * for a given Context through UserAppHelper.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

/**
 * The app's version name (UserAppHelper.getVersionName).
 */
public class VersionUtils {

    private static final VersionUtils instance = new VersionUtils();

    public static VersionUtils getInstance() {
        return instance;
    }

    public String getVersionName(Context ctx) {
        return UserAppHelper.getVersionName(ctx);
    }
}
