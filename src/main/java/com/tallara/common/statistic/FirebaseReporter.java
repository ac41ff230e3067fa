/*
 * Static entry points that pass analytics events and user properties to the FirebaseManager
 * returned by DBTClient.getManager, fetched again on every call, so no state is kept here. Map
 * events go through onEventMap and bundle events through onEventBundle. The convenience methods
 * for plain events, ad clicks, retention and ad revenue each build an empty or filled payload and
 * funnel into one of those two.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;

import java.util.HashMap;
import java.util.Map;

public class FirebaseReporter {

    public static void init(Context context) {
        DBTClient.getManager(FirebaseManager.class).init(context);
    }

    /**
     * Sends the event with an empty Bundle rather than a null one.
     */
    public static void trackEvent(String eventId) {
        logEventBundle(eventId, new Bundle());
    }

    public static void logEventMap(String eventId, Map<String, Object> params) {
        DBTClient.getManager(FirebaseManager.class).onEventMap(eventId, params);
    }

    public static void logEventBundle(String event, Bundle params) {
        DBTClient.getManager(FirebaseManager.class).onEventBundle(event, params);
    }

    /**
     * set User Property
     * @param property
     * @param value
     */
    public static void setUserProperty(String property, String value) {
        DBTClient.getManager(FirebaseManager.class).setUserProperty(property, value);
    }

    ///////////////////////////////////////ad////////////////////////////////////////

    /**
     * 广告点击事件上报
     *
     * @param adPlatform
     */
    public static void trackAdClick(String adPlatform) {
        log("上报广告点击事件："+adPlatform);
        HashMap<String, Object> params = new HashMap<>();
        // The platform string itself becomes the event name, sent with an empty parameter map.
        logEventMap(adPlatform, params);
    }

    /**
     * 上报留存
     */
    public static void reportRetention(Context context, String event) {
        // The context argument is not used; only the event name is sent.
        logEventBundle(event, new Bundle());
        log("留存统计:" + event);
    }

    public static void trackAdRevenue(float amount, int adPlatform, String adFormat, String unitId, int precisionType) {
        Bundle params = new Bundle();
        // The float amount is widened to double, and the numeric platform id goes out as its
        // decimal string, so 3 becomes "3".
        params.putDouble("value", amount);
        params.putString("ad_platform", String.valueOf(adPlatform));
        params.putString("ad_source", unitId);
        params.putString("ad_format", adFormat);
        params.putInt("precision_type", precisionType);
        params.putString("currency", "USD");

        logEventBundle("ad_revenue", params);

    }

    protected static void log (String log) {
        UserAppHelper.LogD("DBT-FirebaseManager", log);
    }

}
