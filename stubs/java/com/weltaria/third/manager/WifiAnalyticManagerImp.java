/*
 * Stand-in for the Wifi analytics manager: neither that SDK nor its manager is part of this build.
 * It logs every call under the tag "WifiAnalytics"; nothing is sent anywhere.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.weltaria.common.managers.WifiAnalyticManager;

public class WifiAnalyticManagerImp implements WifiAnalyticManager {

    @Override
    public void init(Application application) {
        Log.d("WifiAnalytics", "init");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("WifiAnalytics", "onResume " + activity.getClass().getSimpleName());
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("WifiAnalytics", "onPause " + activity.getClass().getSimpleName());
    }
}
