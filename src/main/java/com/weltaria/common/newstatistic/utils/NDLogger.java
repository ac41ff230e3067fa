/*
 * Routes the statistics' log calls to UserApp. d, debug and i all log at debug level, and only
 * after setEnableLog(true). warn and e always go through LogE.
 */
package com.weltaria.common.newstatistic.utils;

import com.weltaria.common.UserApp;

/**
 * The ND statistics log: debug and info only when enabled, warnings and errors always.
 */
public class NDLogger {

    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            UserApp.LogD(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        UserApp.LogE(tag, msg);
    }

    public static void e(String tag, String msg) {
        UserApp.LogE(tag, msg);
    }
}
