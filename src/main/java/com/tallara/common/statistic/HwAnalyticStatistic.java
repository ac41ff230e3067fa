/*
 * Forwards Huawei Analytics calls to the HWAnalyticManager obtained from DBTClient, passing the
 * current application from UserAppHelper. It keeps no state of its own, so onEvent does not check
 * whether initialize has run.
 */
package com.tallara.common.statistic;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.utils.DebugLog;

import java.util.Map;

/**
 * 华为Analytic上报工具
 */
public class HwAnalyticStatistic {

    /**
     * 初始化HwAnalyticStatistic
     */
    public static void initialize() {
        DBTClient.getManager(HWAnalyticManager.class).initSDK(UserAppHelper.curApp());
    }

    /**
     * 上报事件
     *
     * @param eventLabel 键
     * @param params     对应参数
     */
    public static void onEvent(String eventLabel, Map<String, Object> params) {
        DBTClient.getManager(HWAnalyticManager.class).onEvent(UserAppHelper.curApp(), eventLabel,params);
    }

    /**
     * 控制打印log
     */
    public static void enableDebugLog() {
        DBTClient.getManager(HWAnalyticManager.class).setLogDebug(true);
    }

    private static void log(String msg) {
        DebugLog.log("DBT-HWAnalyticManager", msg);
    }
}
