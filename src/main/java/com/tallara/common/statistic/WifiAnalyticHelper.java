package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.WifiAnalyticManager;

/**
 * wifi 上报
 */
public class WifiAnalyticHelper {

    /**
     * Forwards every call to the WifiAnalyticManager from DBTClient.
     */
    public static void init3(Application application) {
        DBTClient.getManager(WifiAnalyticManager.class).init(application);
    }

    /**
     * Call this from onResume and onPause2 from onPause on the same Activity.
     */
    public static void onResume2(Activity activity){
        DBTClient.getManager(WifiAnalyticManager.class).onResume(activity);
    }

    public static void onPause2(Activity activity){
        DBTClient.getManager(WifiAnalyticManager.class).onPause(activity);
    }

}
