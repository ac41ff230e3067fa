/*
 * Returns the version name through UserAppHelper, always for the current app from UserApp.curApp,
 * so callers need no context of their own.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

/**
 * The app's version name (UserAppHelper.getVersionName).
 */
public class AppInfoUtil {

    private static final AppInfoUtil instance = new AppInfoUtil();

    public static AppInfoUtil getInstance() {
        return instance;
    }

    public String getVersionName() {
        return UserAppHelper.getVersionName(UserApp.curApp());
    }
}
