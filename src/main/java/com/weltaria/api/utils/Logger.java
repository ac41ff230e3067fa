package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

/**
 * The API ads' log; it writes through UserApp's log path.
 */
public class Logger {

    public static void log(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }
}
