/*
 * Forwards Application init and Activity resume and pause to the WifiAnalyticManager obtained from
 * DBTClient.getManager. StatisticHelper calls init from initApp, and calls the two Activity hooks
 * from its own onResume and onPause.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.WifiAnalyticManager;

/**
 * wifi 上报
 */
public class WifiAnalyticHelper {

    public static void init(Application application) {
        DBTClient.getManager(WifiAnalyticManager.class).init(application);
    }

    /**
     * Call this from the Activity's onResume, and onPause from its onPause.
     */
    public static void onResume(Activity activity){
        DBTClient.getManager(WifiAnalyticManager.class).onResume(activity);
    }

    public static void onPause(Activity activity){
        DBTClient.getManager(WifiAnalyticManager.class).onPause(activity);
    }

}
