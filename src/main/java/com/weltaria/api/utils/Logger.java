package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

/**
 * The API ads' log; it writes through UserApp's log path.
 */
public class Logger {

    /** A debug build: tracking hits are also kept in the local record. */
    public static boolean isDebug = UserApp.isDebugVersion();

    public static void log(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    /**
     * Same call as log; only error uses LogE.
     */
    public static void debug(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static void error(String tag, String msg) {
        UserApp.LogE(tag, msg);
    }
}
