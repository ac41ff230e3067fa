package com.weltaria.common;

import android.app.Activity;

/**
 * Helper of the game's Activity: the Activity delegate makes one per Activity (init) and reports
 * each resume and pause to it.
 */
public class BaseActivityHelper {

    private static final String TAG = "BaseActivityHelper";

    private Activity activity;

    public void init(Activity act) {
        activity = act;
        UserApp.LogD(TAG, "init " + act.getClass().getSimpleName());
    }

    public static void onResume(Activity act) {
        UserApp.LogD(TAG, "onResume " + act.getClass().getSimpleName());
    }

    public static void onPause(Activity act) {
        UserApp.LogD(TAG, "onPause " + act.getClass().getSimpleName());
    }
}
