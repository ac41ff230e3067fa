/*
 * Gates and forwards analytics calls to the UmengAnalyticManager from DBTClient.getManager. Only
 * initialisation has logic. initUmeng returns early when manual mode is on or when NewGDPRManager
 * says data can't be collected in the EEA, and otherwise picks one of two initSDK overloads by app
 * type. initUmengManual applies only the consent check. The manualInitEnabled flag is the only
 * state, so enableManualInit has to run before StatisticHelper.initApp reaches initUmeng for it to
 * have any effect. The remaining methods pass page, level, item, session and lifecycle calls
 * straight through.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.DeviceIdUtil;

import java.util.concurrent.ExecutorService;

/**
 * 友盟统计相关的控制
 *
 */
public class UmengHelper {

    private static final String UMENG_TAG = "UmengHelper";
    /**
     * Set by enableManualInit and never cleared in this class; once true, every initUmeng call
     * returns early.
     */
    private static boolean manualInitEnabled = false;

    public static boolean canCollectDataInEea(Context context) {
        NewGDPRManager newGDPRManager = DBTClient.getManager(NewGDPRManager.class);
        // Consent result for the given context; both init methods return without initialising when
        // it is false.
        return newGDPRManager.canCollectDataInEEA(context);
    }

    public static boolean isInEeaOrUnknown() {
        GDPRManager gdprManager = DBTClient.getManager(GDPRManager.class);
        return gdprManager.locationInEeaOrUnknown();
    }

    public static boolean isPrivacyDeclined() {
        GDPRManager gdprManager = DBTClient.getManager(GDPRManager.class);
        // The inverse of GDPRManager.isAgreePrivacy: true when the user has not agreed.
        return !gdprManager.isAgreePrivacy();
    }

    /**
     * 启用手动初始化模式，避免在initUmeng中自动初始化
     * 用于在需要手动调用initUmengManual方法的场景
     */
    public static void enableManualInit() {
        manualInitEnabled = true;
    }

    /**
     * 初始化友盟
     */
    public static void initUmeng(Context context, ExecutorService threadPool) {
        // 如果启用了手动初始化模式，则不在这里初始化友盟
        if (manualInitEnabled) {
            // Leaves initialisation to initUmengManual, which the caller must then invoke.
            DebugLog.log(UMENG_TAG, "启用手动初始化Umeng，不自动初始化友盟");
            return;
        }
        
        // The consent check comes after the manual-mode check, so with manual mode on
        // NewGDPRManager is not consulted here.
        if (!canCollectDataInEea(context)) {
            DebugLog.log(UMENG_TAG, "欧盟地区，用户拒接GDPR协议，不初始化友盟");
            return;
        }

        // SDK-type apps pass the Umeng key and channel; other apps pass the thread pool.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            DBTClient.getManager(UmengAnalyticManager.class).initSDK(context
                    , UserAppHelper.getUmengAppKey(), DeviceIdUtil.getAppChannel(context));
        } else {
            DBTClient.getManager(UmengAnalyticManager.class).initSDK(context
                    , threadPool);
        }
    }

    /**
     * 手动初始化友盟统计
     * @param context 应用Context
     * @param threadPool 线程池
     */
    public static void initUmengManual(Context context, ExecutorService threadPool) {
        DebugLog.log(UMENG_TAG, "手动初始化Umeng，即将初始化友盟...");
        
        // Unlike initUmeng there is no app-type branch; the thread-pool overload of initSDK is
        // used for every app type.
        if (!canCollectDataInEea(context)) {
            DebugLog.log(UMENG_TAG, "欧盟地区，用户拒接GDPR协议，不初始化友盟");
            return;
        }
        
        // 手动初始化时忽略manualInitEnabled标志，只执行SDK初始化
        DBTClient.getManager(UmengAnalyticManager.class).initSDK(context, threadPool);
    }

    /**
     * 初始化友盟
     */
    public static void initGameAct(Activity activity) {
        // Reached from StatisticHelper.initGameAct.
        DBTClient.getManager(UmengAnalyticManager.class).initSDKInGameAct(activity);
    }

    /**
     * 设置页面统计跳转的session时间
     * @param sessionContinueMillis
     */
    public static void setSessionContinueMillis(long sessionContinueMillis) {
        // The value is passed through in milliseconds as given.
        DBTClient.getManager(UmengAnalyticManager.class).setSessionContinueMillis(sessionContinueMillis);
    }

    /**
     * Never written or read in this class; setDebugMode does not set it.
     */
    public static boolean debugMode;
    /** 设置友盟debug */
    public static void setDebugMode(boolean enabled) {
        DBTClient.getManager(UmengAnalyticManager.class).setDebugMode(enabled);
    }

    /**
     * 子Activity的onResume需要调用此方法，与onPause成对调用
     *
     * @param activity 子Activity
     */
    public static void onResume(android.app.Activity activity){
        // Reached from StatisticHelper.onResume; each call pairs with onPause for the same
        // Activity.
        DBTClient.getManager(UmengAnalyticManager.class).onResume(activity);
    }

    /**
     * 子Activity的onPause需要调用此方法，与onResume成对调用
     *
     * @param activity 子Activity
     */
    public static void onPause(android.app.Activity activity){
        DBTClient.getManager(UmengAnalyticManager.class).onPause(activity);
    }

    ///////////////////////////////////// 页面 /////////////////////////////////

    /**
     * 标记进入到某游戏页面，与onPageEnd成对调用。
     * <pre>
     * 使用该接口可以标记到页面的页面，可以统计pv数据、停留时长、页面访问路径。
     * 该接口只能在Activity所在线程中调用，不能在子线程中调用。
     * </pre>
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        DBTClient.getManager(UmengAnalyticManager.class).onPageStart(pageName);
    }

    /**
     * 标记从某游戏页面结束，与onPageStart成对调用。
     * <pre>
     * 使用该接口可以标记离开页面的页面，可以统计pv数据、停留时长、页面访问路径。
     * 该接口只能在Activity所在线程中调用，不能在子线程中调用。
     * </pre>
     *
     * @param pageName 页面名
     */
    public static void onPageEnd(String pageName) {
        DBTClient.getManager(UmengAnalyticManager.class).onPageEnd(pageName);
    }

    ///////////////////////////////////// 关卡 /////////////////////////////////

    /**
     * 设置某游戏己时长的开启。
     * <p/>
     * 开发者还是调用接口{@link #onResume(android.app.Activity)}
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelStart(String level) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelStart(level);

    }

    /**
     * 游戏过关条件结束。
     * <p/>
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelFail(String level) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelFail(level);
    }

    /**
     * 游戏通关。
     * <p/>
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelFinish(String level) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelFinish(level);
    }

    ///////////////////////////////////// 道具 /////////////////////////////////

    /**
     * 购买道具统计接口
     *
     * @param item   道具名称
     * @param number 购买数量
     * @param price  道具单价
     */
    public static void onBuyItem(String item, int number, double price) {
        DBTClient.getManager(UmengAnalyticManager.class).onBuyItem(item, number, price);
    }

    ///////////////////////////////////// 游戏周期 /////////////////////////////////

    /**
     * 应用退到后台
     */
    public static void onAppEnterBackground(Context context) {
        // StatisticHelper.onAppBackground calls this after notifying both StatisticReporter
        // variants and before tracking its own background events.
        DBTClient.getManager(UmengAnalyticManager.class).onAppEnterBackground(context);
    }

    /**
     * 应用回到到前台
     */
    public static void onAppEnterForeground(Context context) {
        // Called from StatisticHelper.onAppForeground after the optional retention report and
        // before the foreground event is tracked.
        DBTClient.getManager(UmengAnalyticManager.class).onAppEnterForeground(context);
    }

    /**
     * 杀死进程时调用
     */
    public static void onKillProcess(Context context) {
        DBTClient.getManager(UmengAnalyticManager.class).onKillProcess(context);
    }
}
