/*
 * Analytics interface reached through DBTClient: set it up with the Application, send labelled
 * events with parameters, and switch debug logging on or off.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface HWAnalyticManager {

    void initSDK(Application app);

    void onEvent(Context context, String eventLabel, Map<String, Object> params);

    void setLogDebug(boolean debug);
}
