/*
 * Stand-in for the Umeng game analytics SDK (not served): every call is logged under the tag
 * "Umeng"; nothing is sent anywhere.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

    private static void log(String msg) {
        Log.d("Umeng", "UMGameAgent." + msg);
    }

    public static void init(Context context) {
        log("init " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void startLevel(String level) {
        log("startLevel " + level);
    }

    public static void failLevel(String level) {
        log("failLevel " + level);
    }

    public static void finishLevel(String level) {
        log("finishLevel " + level);
    }

    public static void buy(String item, int number, double price) {
        log("buy " + item + " " + number + " " + price);
    }
}
