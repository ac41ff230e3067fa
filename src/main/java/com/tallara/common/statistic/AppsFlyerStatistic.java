/*
 * Forwards AppsFlyer statistics calls to the AppsFlyerManager obtained from DBTClient and logs
 * each call under one debug tag. The static initialized flag is shared by every reporting method,
 * and initialize must run first. Until it has run, each report method logs a message and drops its
 * event instead of forwarding it.
 */
package com.tallara.common.statistic;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DebugLog;

import java.util.Map;

/**
 * Appsflyer上报统计
 */
public class AppsFlyerStatistic {

    /**
     * Only initialize sets this flag, and no code here clears it, so once the SDK is started every
     * later report is forwarded.
     */
    private static boolean initialized; // 是否初始化

    /**
     * 初始化AppsFlyerStatistic
     */
    public static void initialize(Application app, boolean isDebug) {
        log("initSDK");
        DBTClient.getManager(AppsFlyerManager.class).initSDK(app, isDebug);
        // The flag is set only after initSDK returns, so an exception from initSDK leaves
        // reporting disabled.
        initialized = true;
    }

    public static void reportNextDayStart(Context context) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报留存");
        DBTClient.getManager(AppsFlyerManager.class).onEventNextDayStart(context);

    }

    public static void onEvent(String msg) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("onEvent事件统计:"+msg);
        // The application comes from UserAppHelper.curApp, so callers need not pass a context.
        Application application = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEvent(application, msg);
    }

    public static void onEventWithParams(String msg, Map<String, Object> map) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        // The map is turned into a string here, so a null map throws NullPointerException before
        // anything is sent.
        log("onEvent事件统计:"+msg+" map:"+map.toString());
        Application application = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEvent(application, msg,map);
    }

    /**
     * 上报广告点击事件级别
     */
    public static void onEventLevel(Context act,String eventName, int pLevel) {
        // This check repeats the one in onEvent, which makes the same check again.
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报广告点击次数事件集 eventName:"+eventName+" pLevel:"+pLevel);
        // The name and level are joined with an underscore, so "ad_click" and 3 become
        // "ad_click_3". The joined name then goes through onEvent, which checks initialization
        // again and uses the current application.
        onEvent(eventName + "_" + pLevel);
    }

    public static void onEventRevenue(Float amount, String contentType, String contentId, String currency) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        // String concatenation prints a null amount or field as "null", so logging never fails on
        // null arguments.
        log("上报订单信息 amount:"+amount+" contentType:"+contentType+" contentId:"+contentId+" currency:"+currency);
        Application application = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEventRevenue(application, amount,contentType,contentId,currency);
    }

    /**
     * 上报获取在线时长
     */
    public static void onEventOnLineTime(Long liveTime, int interval) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("获取在线时长 liveTime:"+liveTime+" interval:"+interval);
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTime(liveTime,interval);
    }

    /**
     * 上报在线时长等级
     */
    public static void onEventOnLineTimeNum(int level) {
        if(!isInitialized()) { 
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报在线时长等级 level:"+level);
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTimeNum(level);
    }

    private static boolean isInitialized() {
        return initialized;
    }

    protected static void log(String msg) {
        DebugLog.log("DBT-AppsFlyerManager", msg);
    }
}
