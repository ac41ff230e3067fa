/*
 * Stand-in for the Toutiao (ByteDance AppLog) analytics manager: neither the SDK nor its manager
 * is part of this build. It logs every call under the tag "Toutiao"; nothing is sent anywhere.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weltaria.common.managers.ToutiaoAnalyticsManager;

public class ToutiaoAnalyticsManagerImp implements ToutiaoAnalyticsManager {

    @Override
    public void initSDK(Context context, boolean isSendImmediately) {
        Log.d("Toutiao", "init sendImmediately=" + isSendImmediately);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("Toutiao", "onResume " + activity.getClass().getSimpleName());
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("Toutiao", "onPause " + activity.getClass().getSimpleName());
    }

    @Override
    public void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                boolean success, int amount) {
        Log.d("Toutiao", "purchase " + type + " " + id + " x" + num + " " + currency + " success=" + success
                + " amount=" + amount);
    }

    @Override
    public void onEventOnLineTime(Long liveTime, int tick) {
        Log.d("Toutiao", "online time " + liveTime);
    }
}
