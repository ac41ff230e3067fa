/*
 * Static forwarders to the ToutiaoAnalyticsManager from DBTClient.getManager, covering SDK init,
 * Activity resume and pause, purchases and online time. Only trackPurchase changes its input,
 * turning the float price into a whole amount before sending.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;

public class ToutiaoHelper {

    /**
     * isSendImmediately receives StatisticHelper's delayReport flag as is.
     */
    public static void init(Context context, boolean isSendImmediately) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).initSDK(context, isSendImmediately);
    }

    public static void onResume(Activity activity){
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onResume(activity);
    }

    public static void onPause(Activity activity){
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onPause(activity);
    }

    /**
     * Rounds the price to a whole amount, half up, with a floor of 1: 2.5 gives 3, 2.4 gives 2,
     * 1.0 gives 1, and anything below 1, such as 0.3, gives 1.
     */
    public static void trackPurchase(Float price, String contentType, String contentId, String currency) {

        int amount = 0;
        // price is a boxed Float, so a null price throws NullPointerException on unboxing; the
        // rounded amount goes in as the last argument.
        if (price - price.intValue() >= 0.5 || price < 1)
            amount = price.intValue() + 1;
        else
            amount = price.intValue();
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onEventPurchase(contentType, contentType, contentId, 1, "", currency, true, amount);
    }

    public static void trackOnlineTime(Long time, int index){
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onEventOnLineTime(time, index);
    }

}
