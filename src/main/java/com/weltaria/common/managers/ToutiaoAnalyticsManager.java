/*
 * Analytics interface reached through DBTClient: set it up once, forward each Activity's resume
 * and pause, and report purchases and online time.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

public interface ToutiaoAnalyticsManager {

    void initSDK(Context context, boolean isSendImmediately);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                         boolean success, int amount);

    void onEventOnLineTime(Long liveTime, int tick);
}
