/*
 * Attribution interface reached through DBTClient: set it up once with the Application, then send
 * named events, revenue and online-time figures.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface AppsFlyerManager {

    void initSDK(Application app, boolean isDebug);

    void onEventNextDayStart(Context context);

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, Map<String, Object> params);

    void onEventRevenue(Context context, Float amount, String contentType, String contentId, String currency);

    void onEventOnLineTime(Long liveTime, int tick);

    void onEventOnLineTimeNum(int level);
}
