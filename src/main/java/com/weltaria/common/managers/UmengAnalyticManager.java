/*
 * Analytics interface reached through DBTClient that covers a whole session. Setup has two paths,
 * one with an id and a channel and one with a thread pool, plus a second step inside the game
 * Activity. After that, callers forward the lifecycle changes of Activities and of the app as a
 * whole. They also mark pages and levels as they start and end, and send events carrying a
 * parameter, a map, a count, a duration or a value.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public interface UmengAnalyticManager {

    void initSDK(Context appContext, String umengId, String channel);

    void initSDK(Context appContext, ExecutorService threadPool);

    void initSDKInGameAct(Activity act);

    void setSessionContinueMillis(long seconds);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onPageStart(String viewAlias);

    void onPageEnd(String viewAlias);

    void onLevelStart(String levelId);

    void onLevelFail(String levelId);

    void onLevelFinish(String levelId);

    void onBuyItem(String name, int amount, double priceInVirtualCurrency);

    void onEvent(Context ctx, String eventID);

    void onEvent(Context ctx, String eventID, String param);

    void onEvent(Context ctx, String eventID, HashMap<String, Object> map);

    HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> map);

    void onEvent(Context ctx, String eventID, int count);

    void onEvent(Context ctx, String eventID, String param, int count);

    void onEventDuration(Context ctx, String eventID, int minutes);

    void onEventDuration(Context ctx, String eventID, String name, int minutes);

    void onEventValue(Context ctx, String eventID, HashMap<String, String> map, int value);

    void reportError(Context ctx, String error);

    void onKillProcess(Context ctx);

    void setDebugMode(boolean debugMode);

    void onAppEnterBackground(Context context);

    void onAppEnterForeground(Context context);
}
