/*
 * Stand-in for the Huawei HMS Analytics manager: neither the HMS SDK nor its manager is part of
 * this build. It logs every call under the tag "HWAnalytics"; nothing is sent anywhere.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.weltaria.common.managers.HWAnalyticManager;

import java.util.Map;

public class HWAnalyticManagerImp implements HWAnalyticManager {

    private boolean debug;

    @Override
    public void initSDK(Application app) {
        Log.d("HWAnalytics", "init debug=" + debug);
    }

    @Override
    public void onEvent(Context context, String eventLabel, Map<String, Object> params) {
        Log.d("HWAnalytics", "event " + eventLabel + " " + params);
    }

    @Override
    public void setLogDebug(boolean debug) {
        this.debug = debug;
    }
}
