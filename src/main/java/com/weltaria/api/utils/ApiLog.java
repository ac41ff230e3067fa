package com.weltaria.api.utils;

/**
 * The log of the ad picking; another name of Logger.log.
 */
public class ApiLog {

    /**
     * Same tag and message as Logger.log, which logs at debug level.
     */
    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
