/*
 * Sends every debug, info and warning style call to UserApp.LogD and the two error style calls to
 * UserApp.LogE, so info and warning messages end up as debug lines.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserApp;

/**
 * The SDK modules' log helper; it writes through UserApp's log path.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    /** Debug build or the ShowLog setting. */
    public static boolean isEnabled() {
        // Either flag enables logging; isDebugMode answers the same as this, while isDebug checks
        // the build alone.
        return UserApp.isDebugVersion() || UserApp.isShowLog();
    }

    public static boolean isDebug() {
        return UserApp.isDebugVersion();
    }

    public static boolean isDebugMode() {
        return isEnabled();
    }

    public static void log(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void log(String msg) {
        // Messages without a tag are logged under the DebugLog tag.
        UserApp.LogD(TAG, msg);
    }

    public static void d(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void i(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void w(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void e(String tag, String msg) {
        UserApp.LogE(tag, msg);
    }

    public static void logError(String tag, String msg) {
        UserApp.LogE(tag, msg);
    }
}
