/*
 * Bridges the app's analytics interface to the Umeng SDK. Either initSDK overload configures Umeng
 * in manual page mode and sets the static isInitialized flag. The executor overload first returns
 * on a GDPR decline or missing privacy consent, resolves the channel, and may load a push plugin
 * by reflection for its message secret. After initialization, initSDKInGameAct switches lifecycle
 * reporting from MobclickAgent to UMGameAgent through the static USE_GAME_STATIC flag. Both flags
 * are static, so every instance in the process shares them. Event methods forward to the SDK; the
 * count variants repeat calls on the app thread pool, and boolean map values become strings first.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.privacy.PrivacyHelper;
import com.weltaria.common.utils.ChannelHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.TypeUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.tallara.common.statistic.UmengHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 处理友盟统计相关
 * use getMetaDataByKey to read "UMENG_MESSAGE_SECRET" from the meta-data in the Manifest
 */

@Keep
public class UmengAnalyticManagerImp implements UmengAnalyticManager {

    /**
     * Only initSDKInGameAct sets this, and nothing shown resets it. Once true, every later
     * onResume and onPause in the process goes to UMGameAgent.
     */
    public static boolean USE_GAME_STATIC = false;

    /**
     * True means Umeng must not start. For example, a user who has not declined GDPR but has not
     * agreed to privacy gives false || true, which is true.
     */
    public boolean limitUmengSDKInit() {
        // 如果是欧盟地区，用户拒接GPDR协议，直接不初始化
        boolean userDeclined = UmengHelper.isPrivacyDeclined();
        // 隐私控制
        boolean privacyAgreed = PrivacyHelper.isAgreed();

        return userDeclined || !privacyAgreed;
    }

    /**
     * Set by either initSDK once Umeng is configured; until then every tracking method below
     * returns without doing anything.
     */
    private static boolean isInitialized = false;

    private boolean checkInitialized() {
        return isInitialized;
    }

    @Override
    public void initSDK(Context appContext, String umengId, String channel) {

        // TextUtils.isEmpty treats null and "" alike. If either value is missing, the flag stays
        // false and all tracking remains a no-op.
        if(!TextUtils.isEmpty(umengId) && !TextUtils.isEmpty(channel)){
            UMUtils.setChannel(appContext.getApplicationContext(),channel);
            // Encryption is always on in this overload; the other one turns it off in debug mode.
            UMConfigure.setEncryptEnabled(true);
            UMConfigure.init(appContext.getApplicationContext(), umengId, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            UserApp.LogD("DBT-UmengAnalyticManager",  "初始化Umeng,umengId:" + umengId + ", channel:" + channel);
            // 取消自动页面统计
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            isInitialized = true;
        }else{
            UserApp.LogD("DBT-UmengAnalyticManager",  "初始化Umeng,umengId/channel：无效没有成功初始化");
        }
    }

    @Override
    public void initSDK(Context appContext, final ExecutorService threadPool) {
        if( limitUmengSDKInit() ) {
            logD("欧盟地区，用户拒接GDPR协议，或者隐私不同意收集，不初始化友盟");
            return;
        }

        // A channel already stored in Umeng wins; ChannelHelper is only consulted when that is
        // empty.
        String channel = UMUtils.getChannel(appContext.getApplicationContext());
        if (TextUtils.isEmpty(channel)) {
            channel = ChannelHelper.getInstance().getChannel();
        }

        String messageSecret = null;
        // The plugin check must come before UMConfigure.init, because the secret it enables is
        // passed into init.
        boolean isPushEnabled = checkAndSetUpUmengPushPlugin();
        if(isPushEnabled){
            //只有接入了推送插件，才需要加载push appsecret
            messageSecret = getMetaDataByKey("UMENG_MESSAGE_SECRET");
        }


        // Debug builds log and send unencrypted data, and release builds do the reverse.
        UMConfigure.setLogEnabled(DebugLog.isDebugMode());
        // 设置友盟渠道(代码设置方式)
        UMUtils.setChannel(appContext.getApplicationContext(), channel);
        // 数据加密
        UMConfigure.setEncryptEnabled(!DebugLog.isDebugMode());
        UMConfigure.init(
                appContext.getApplicationContext(),
                null,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                messageSecret);

        // 取消友盟自动统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        logD("初始化友盟,Appid：" + DeviceIdUtil.getInstance().getAppId() + ",channel:" + channel);
        isInitialized = true;
    }

    /**
     * Any Throwable yields null, including the NullPointerException raised when the manifest has
     * no meta-data bundle.
     */
    private static String getMetaDataByKey(String key) {
        String value = null;
        try {
            ApplicationInfo info = UserAppHelper.curApp().getPackageManager().getApplicationInfo(UserAppHelper.curApp()
                    .getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = info.metaData;
            value = TypeUtil.objToString(bundle.get(key));

        } catch (Throwable e) {
            DebugLog.log("DBT-UmengAnalyticManager", "Not found metadata key ==" + key);
        }
        return value;
    }

    public boolean checkAndSetUpUmengPushPlugin(){
        boolean hasPushSdk = false;
        try{
            // Success needs the class present, a public no-arg constructor and a no-arg
            // initCompactAnalysis. Any failure in lookup, construction or the call returns false,
            // so no secret is loaded.
            Class clazz = Class.forName("com.weltaria.third.manager.UmengPushManagerImp");
            Object object = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("initCompactAnalysis");
            method.invoke(object);

            hasPushSdk = true;

        }catch(Exception ex){
            UserApp.LogD("DBT-UmengAnalyticManager",  "Umeng Push SDK not Found!");

        }
        return hasPushSdk;
    }

    // for game sdk
    @Override
    public void initSDKInGameAct(Activity act) {
        // Before initialization, game mode stays off and UMGameAgent.init is never called.
        if( !checkInitialized() ) return;
        UMGameAgent.init(act);
        USE_GAME_STATIC = true;
    }

    @Override
    public void setSessionContinueMillis(long seconds) {
        if( !checkInitialized() ) return;
        MobclickAgent.setSessionContinueMillis(seconds);
    }

    @Override
    public void onResume(Activity activity) {
        if( !checkInitialized() ) return;
        if(USE_GAME_STATIC) {   // 游戏
            UMGameAgent.onResume(activity);
        } else {
            MobclickAgent.onResume(activity);
        }
        // With a null activity, only "onResume" is logged.
        logD((activity!=null ? activity.getClass().getSimpleName() : "") + "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        if( !checkInitialized() ) return;
        if(USE_GAME_STATIC) {   // 游戏
            UMGameAgent.onPause(activity);
        } else {
            MobclickAgent.onPause(activity);
        }

        logD((activity!=null ? activity.getClass().getSimpleName() : "") + "onPause");
    }

    @Override
    public void onPageStart(String viewAlias) {
        if( !checkInitialized() ) return;
        MobclickAgent.onPageStart(viewAlias);
    }

    @Override
    public void onPageEnd(String viewAlias) {
        if( !checkInitialized() ) return;
        MobclickAgent.onPageEnd(viewAlias);
    }

    @Override
    public void onLevelStart(String levelId) {
        if( !checkInitialized() ) return;
        // Level and purchase calls always use UMGameAgent, whatever USE_GAME_STATIC holds.
        UMGameAgent.startLevel(levelId);
    }

    @Override
    public void onLevelFail(String levelId) {
        if( !checkInitialized() ) return;
        UMGameAgent.failLevel(levelId);
    }

    @Override
    public void onLevelFinish(String levelId) {
        if( !checkInitialized() ) return;
        UMGameAgent.finishLevel(levelId);
    }

    @Override
    public void onBuyItem(String name, int amount, double priceInVirtualCurrency) {
        if( !checkInitialized() ) return;
        UMGameAgent.buy(name, amount, priceInVirtualCurrency);
    }

    @Override
    public void onEvent(Context ctx, String eventID) {
        if( !checkInitialized() ) return;
        logD("onEvent=" + eventID);
        MobclickAgent.onEvent(ctx, eventID);
    }

    @Override
    public void onEvent(Context ctx, String eventID, String param) {
        if( !checkInitialized() ) return;
        logD("onEvent=" + eventID + "," + param);
        MobclickAgent.onEvent(ctx, eventID, param);
    }

    @Override
    public void onEvent(Context ctx, String eventID, HashMap<String, Object> map) {
        if( !checkInitialized() ) return;
        // The conversion rewrites the caller's map in place before it is sent.
        checkAndFilterBoolValue(map);
        MobclickAgent.onEventObject(ctx,eventID,map);
        logD("onEvent=" + eventID + (map!=null ? ",param"+map.toString() : ""));
    }

    @Override
    public HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> map) {

        // Replacing the value of an existing key is not a structural change, so iterating keySet
        // does not throw. For example, {vip=true, lv=3} becomes {vip="true", lv=3}.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object obj = map.get(key);
            // 友盟不支持bool类型的参数，转成字符串
            if (obj instanceof Boolean) {
                boolean value = (boolean) (obj);
                String strValue = value ? "true" : "false";
                map.put(key, strValue);
            }
        }
        return map;
    }

    @Override
    public void onEvent(final Context ctx, final String eventID, final int count) {
        if( !checkInitialized() ) return;
        // 将每个event发送count次
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i< count; i++) {
                    MobclickAgent.onEvent(ctx, eventID );
                }
            }
        });

        logD("onEventDuration=" + eventID + ", count:" + count);
    }

    @Override
    public void onEvent(final Context ctx, final String eventID, final String param, final int count) {
        if( !checkInitialized() ) return;
        // 将每个event发送count次
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i< count; i++) {
                    MobclickAgent.onEvent(ctx, eventID, param );
                }
            }
        });

        logD("onEventDuration=" + eventID +"," + param + ", count:" + count);
    }

    @Override
    public void onEventDuration(Context ctx, String eventID, int minutes) {
        if( !checkInitialized() ) return;
        // The event id is also sent inside the attribute map, and minutes becomes the numeric
        // value of the event.
        Map<String,String> map = new HashMap<String, String>();
        map.put("event_id", eventID);
        MobclickAgent.onEventValue(ctx, eventID, map, minutes );
        logD("onEventDuration=" +  eventID + ", time:" + minutes );
    }

    @Override
    public void onEventDuration(Context ctx, String eventID, String name, int minutes) {
        if( !checkInitialized() ) return;
        Map<String,String> map = new HashMap<String, String>();
        map.put("event_id", eventID);
        // Same as the two-argument form, with the name added under "label".
        map.put("label", name);
        MobclickAgent.onEventValue(ctx, eventID, map, minutes );
        logD("onEventDuration=" +  eventID +"," + name + ", time:" + minutes );
    }

    @Override
    public void onEventValue(Context ctx, String eventID, HashMap<String, String> map, int value) {
        if( !checkInitialized() ) return;
        MobclickAgent.onEventValue(ctx, eventID, map, value);
    }

    @Override
    public void reportError(Context ctx, String error) {
        if( !checkInitialized() ) return;
        MobclickAgent.reportError(ctx, error);
    }

    @Override
    public void onKillProcess(Context ctx) {
        if( !checkInitialized() ) return;
        MobclickAgent.onKillProcess(ctx);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    /**
     * All logging in this class goes through DebugLog under one fixed tag.
     */
    private static void logD(String logInfo){
        DebugLog.log("DBT-UmengAnalyticManager",  logInfo);
    }

    @Override
    public void onAppEnterBackground(Context context) {


    }

    @Override
    public void onAppEnterForeground(Context context) {

    }
}
