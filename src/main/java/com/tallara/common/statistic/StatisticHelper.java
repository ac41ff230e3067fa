/*
 * Facade that fans analytics calls out to several reporters. initApp sets up every reporter and
 * SDK wrapper the other methods call into, and the Activity and app lifecycle hooks forward to the
 * helpers that track them. Map-based events flow from trackEventJson or trackEventTargets through
 * trackEventMap to trackEventWithAttribute, where StatisticFilter can drop them and
 * isTargetEnabled picks destinations from the TARGET_ ids. onAppBackground and onAppForeground
 * share the "app_background" mark in TimeRecorder, so the foreground event can carry how long the
 * app was away.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.TimeRecorder;
import com.weltaria.common.utils.TypeUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 统计辅助类
 *
 */
public class StatisticHelper {

    private static final String TAG = "DBT-StatisticHelper";

    /** 所有 */
    public static final int TARGET_ALL          = 0;
    /** 本地 */
    public static final int TARGET_LOCAL        = 1;
    /**
     * Target ids are passed as varargs to the track methods and matched by isTargetEnabled;
     * passing no targets, or TARGET_ALL on its own, enables every destination.
     */
    public static final int TARGET_FIREBASE     = 2;
    public static final int TARGET_STATISTIC    = 3;
    public static final int TARGET_STATISTIC2   = 4;
    public static final int TARGET_TOUTIAO      = 5;
    public static final int TARGET_UMENG = 6;

    /**
     * 初始化统计渠道
     *
     * @param context
     */
    public static void initApp(Context context, ExecutorService threadPool) {
        // The thread pool passed in is shared by both StatisticReporter variants and the Umeng
        // init; everything else gets the context or the Application from UserAppHelper.curApp().
        log("统计SDK初始化(Application)");

        // 初始化自己统计
        com.weltaria.common.statistic.StatisticReporter.init(context, VolleySingleton.getInstance(context).getRequestQueue(), threadPool);
        // Both reporters get the same Volley request queue from VolleySingleton.
        com.weltaria.common.statistic2.StatisticReporter2.init(context, VolleySingleton.getInstance(context).getRequestQueue(), threadPool);

        // 初始化友盟统计
        UmengHelper.initUmeng(context, threadPool);

        // Debug logging for HwAnalyticStatistic is switched on before its initialize call, and
        // only when UserAppHelper.isShowLog() is true.
        if (UserAppHelper.isShowLog() ){
            HwAnalyticStatistic.enableDebugLog();
        }
        // 初始化华为统计
        HwAnalyticStatistic.initialize();

        // 初始化firebase 统计
        DBTClient.getManager(FirebaseManager.class).init(context);

        // 初始化Appsflyer统计
        boolean delayReport = SwitchConfig.getBoolean("delayReportStatistic", false);
        // delayReport is read from SwitchConfig key "delayReportStatistic" (false when unset) and
        // handed unchanged to both AppsFlyerStatistic and ToutiaoHelper.
        AppsFlyerStatistic.initialize(UserAppHelper.curApp(), delayReport);
        // 初始化头条统计
        ToutiaoHelper.init(UserAppHelper.curApp(), delayReport);

        NdStatisticHelper.init(UserAppHelper.curApp());

        WifiAnalyticHelper.init(UserAppHelper.curApp());

        // The helper is not kept in a field; startReport is called once on a fresh instance.
        OnLineTimeHelper onLineTimeHelper = new OnLineTimeHelper();
        onLineTimeHelper.startReport(context);
    }

    /**
     * Activity-level counterpart of initApp; only the Umeng helper is initialised here.
     */
    public static void initGameAct(Activity activity){
        log("统计SDK初始化(GameAct)");
        UmengHelper.initGameAct(activity);
    }

    /**
     * 设置友盟DebugMode
     */
    public static void setDebugMode(boolean enabled) {
        log("设置Debug模式:"+enabled);

        UmengHelper.setDebugMode(enabled);
    }

    /**
     * 子Activity的onResume需要调用此方法，与onPause成对调用
     *
     * @param activity 子Activity
     */
    public static void onResume(android.app.Activity activity) {
        // Forwards to the Umeng, Toutiao and Wifi helpers in that order; onPause mirrors the same
        // three.
        log("统计SDK-onResume");
        UmengHelper.onResume(activity);
        ToutiaoHelper.onResume(activity);
        WifiAnalyticHelper.onResume(activity);
    }

    /**
     * 子Activity的onPause需要调用此方法，与onResume成对调用
     *
     * @param activity 子Activity
     */
    public static void onPause(android.app.Activity activity) {
        log("统计SDK-onPause");
        UmengHelper.onPause(activity);
        ToutiaoHelper.onPause(activity);
        WifiAnalyticHelper.onPause(activity);
    }

    /**
     * 在应用退到后台时调用
     */
    public static void onAppBackground(Context context) {
        log("统计SDK进入后台");

        // Both StatisticReporter variants are notified before any of the background events below
        // are tracked.
        com.weltaria.common.statistic.StatisticReporter.getInstance().onEnterBackground();
        com.weltaria.common.statistic2.StatisticReporter2.getInstance().onEnterBackground();

        // umeng
        UmengHelper.onAppEnterBackground(context);

        // The event carries the name and params StatisticFilter currently holds: with last event
        // "level_end" and params {level=3}, the map becomes {last_event=level_end, level=3}. The
        // params are added after last_event, so a param named last_event replaces it; with no last
        // event the map stays empty.
        HashMap<String, Object> lastEventMap = new HashMap<>();
        String lastEvent = StatisticFilter.getInstance().getEventName();
        HashMap<String, Object> lastEventParam = StatisticFilter.getInstance().getEventParams();
        if (lastEvent != null) {
            lastEventMap.put("last_event", lastEvent);
            if (lastEventParam != null) {
                lastEventMap.putAll(lastEventParam);
            }
        }
        // Goes through the same "att" extraction, filter and target checks as any map event, so an
        // "att" key copied from the last event's params decides whether this is an attribute
        // event.
        trackEventMap("app_background", lastEventMap, TARGET_ALL);

        // The app/app_background label goes to StatisticReporter, and only then is the
        // TimeRecorder mark taken that onAppForeground reads under the same key.
        trackEventLabel(context, "app", "app_background");

        // 记录app进入后台事件
        TimeRecorder.getInstance().record("app_background", System.currentTimeMillis());
    }

    /**
     * 在应用回到前台时调用
     */
    public static void onAppForeground(Context context) {
        log("统计SDK进入前台");

        // 跨天检查
        if (SwitchConfig.getBoolean("onAppEnterForegroundReportDayStart",false)) {
            // The next-day retention report runs on foreground only when SwitchConfig key
            // "onAppEnterForegroundReportDayStart" is true; it defaults to false.
            reportRetention(UserAppHelper.curApp());
        }

        // umeng
        UmengHelper.onAppEnterForeground(context);

        // 后台时间
        Long bgTime = TimeRecorder.getInstance().getDuration("app_background");
        HashMap<String, Object> params = new HashMap<>();
        // bgTime is the duration TimeRecorder reports since the "app_background" mark; when it is
        // null the event goes out with no parameters instead.
        if (bgTime != null) {
            params.put("background_duration", bgTime);
            trackEventMap("app_foreground", params, TARGET_ALL);
        } else {
            trackEventTargets("app_foreground", TARGET_ALL);
        }

        trackEventLabel(context, "app", "app_foreground");
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     */
    public static void trackEvent(Context context, String eventId) {
        // The context is unused, and only StatisticReporter receives the event; no target or
        // filter logic applies.
        log("统计SDK-事件统计："+eventId);
        com.weltaria.common.statistic.StatisticReporter.onEvent(eventId);
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     */
    public static void trackEventLabel(Context context, String eventId, String label) {
        log("统计SDK-事件统计："+eventId+",label:"+label);
        com.weltaria.common.statistic.StatisticReporter.onEventLabel(eventId, label);
    }

    /**
     * 事件统计
     *
     * @param context
     */
    public static void trackEventParams(Context context, String eventId, HashMap<String,Object> params) {
        log("统计SDK-事件统计："+eventId+",param:"+params);
        Gson gson = new Gson();

        // A null map sends nothing; otherwise the map is serialised to JSON with Gson and only
        // NdStatisticHelper receives it, without passing through StatisticFilter.
        if (params != null) {
            NdStatisticHelper.trackEvent(eventId, gson.toJson(params));
        }
    }

    public static void trackEventTargets(String eventId, int... targets) {
        // Always a fresh non-null map, so trackEventWithAttribute never loops back here from its
        // null check.
        trackEventMap(eventId, new HashMap<>(), targets);
    }

    /**
     * 上报统计事件，参数为JSON字符串。
     *
     * @param eventId
     */
    public static void trackEventJson(String eventId, String params, int... targets) {
        // Any parse failure, for example params holding a JSON array instead of an object, is
        // printed and the event is dropped before trackEventMap.
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Nested JSON objects and arrays become maps and lists, so Gson writes them as JSON.
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For {"a":1,"b":{"c":null}} the map becomes {a=1, b={c=null}} once plain() has
                // unwrapped the nested values.
                map.put(key, plain(json.get(key)));
            }
            trackEventMap(eventId, map, targets);
        }  catch (Exception e ) {
            e.printStackTrace();
        }

    }

    public static void trackEventMap(String eventId, HashMap<String, Object> properties, int... targets) {
        boolean isAtt = false;
        // The "att" key is a control flag, not an event property: it is read with
        // TypeUtil.getBoolean (false as default) and removed from the caller's own map, so the map
        // passed in is changed.
        if (properties != null && properties.containsKey("att")){
            isAtt = TypeUtil.getBoolean(properties.get("att"), false);
            properties.remove("att");
        }

        trackEventWithAttribute(eventId, properties, isAtt, targets);
    }

    public static void  trackEventWithAttribute(String eventId, HashMap<String, Object> properties, boolean isAtt, int... targets) {
        // A null map is replaced by an empty one through trackEventTargets, which re-enters this
        // chain with a non-null map.
        if (properties == null) {
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            trackEventTargets(eventId, targets);
            return;
        }

        // StatisticFilter decides first; a false return drops the event for every target.
        if (!StatisticFilter.getInstance().handleEvent(eventId, properties, targets)){
            log("统计SDK-新统计：" + eventId + " [SET FILTER], properties:" + properties.toString());
            return;
        }

        log("统计SDK-新统计："+eventId+", properties:"+properties.toString() + ". isAttribute:" + isAtt);
        // Only attribute events reach AppsFlyerStatistic and FirebaseReporter, each under its own
        // target check below.
        if (isAtt) {
            if (isTargetEnabled(TARGET_STATISTIC, targets)) {
                AppsFlyerStatistic.onEventWithParams(eventId, properties);
            }

            // FireBase
            if (isTargetEnabled(TARGET_STATISTIC2, targets)) {
                FirebaseReporter.logEventMap(eventId, properties);
            }
        }

        // The local target is sent regardless of isAtt, so a non-attribute event with TARGET_ALL
        // reaches only NdStatisticHelper in this method.
        if (isTargetEnabled(TARGET_LOCAL, targets) ) {
                NdStatisticHelper.trackEvent(eventId, new Gson().toJson(properties));
        }
    }

    public static boolean isTargetEnabled(int target, int... targets) {
        // Null or no targets means every target.
        if (targets == null
                || targets.length == 0) {
            return true;
        }

        // TARGET_ALL counts only as the sole entry: with {TARGET_ALL, TARGET_FIREBASE}, target 2
        // is enabled but TARGET_LOCAL is not, because the loop below matches exact ids.
        if (targets.length == 1 && targets[0] == TARGET_ALL) {
            return true;
        }

        for (int i : targets) {
            if (target == i) {
                return true;
            }
        }

        return false;
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     * @param n
     */
    public static void trackEventCount(Context context, String eventId, int n) {
        log("统计SDK-事件统计："+eventId+",n:"+n);
        // Count, label and duration variants all go only to StatisticReporter; the context
        // parameter is not used.
        com.weltaria.common.statistic.StatisticReporter.onEventCount(eventId, n);
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     * @param label
     * @param n
     */
    public static void trackEventLabelCount(Context context, String eventId, String label, int n) {
        log("统计SDK-事件统计："+eventId+",label:"+label+",n:"+n);
        com.weltaria.common.statistic.StatisticReporter.onEventLabelCount(eventId, label, n);
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     * @param ms
     */
    public static void trackDuration(Context context, String eventId, int ms) {
        log("统计SDK-时长统计："+eventId+",ms:"+ms);
        // The int milliseconds are widened to long here; the label variant below passes its count
        // n and ms through unchanged.
        com.weltaria.common.statistic.StatisticReporter.onEventDuration(eventId, (long) ms);
    }

    /**
     * 事件统计
     *
     * @param context
     * @param eventId
     * @param label
     * @param ms
     */
    public static void trackDurationLabel(Context context, String eventId, String label, int n, int ms) {
        log("统计SDK-时长统计："+eventId+",label:"+label+",ms:"+ms);
        com.weltaria.common.statistic.StatisticReporter.onEventLabelDuration(eventId, label, n, ms);
    }

    /**
     * 计算型数值统计
     *
     * @param context
     * @param eventId
     * @param params
     * @param value
     */
    public static void trackCalculatedValue(Context context, String eventId, HashMap<String,String> params, int value) {
        // Only logs; a null params throws NullPointerException here.
        log("统计SDK-计算型数值统计："+eventId+",params:"+params.toString()+",ms:"+value);
    }

    /**
     * 顺序事件统计
     *
     * @param eventId    唯一事件Id
     * @param eventLabel 事件对应顺序
     */
    public static void trackOrderedEvent(String eventId, String eventLabel) {
        log("统计SDK-顺序事件："+eventId+",label:"+eventLabel);
        // Ordered events go only to StatisticReporter2.
        com.weltaria.common.statistic2.StatisticReporter2.onOrderedEvent(eventId, eventLabel);
    }

    /** 充值上报
     */
    public static void trackPurchase(Float price, String type, String contentId, String currency) {
        log("统计SDK-上报购买信息："+price+",contentType:"+type+",contentId:"+contentId+",currency:"+currency);

        // AppsFlyerStatistic receives the purchase only when DebugLog.isDebug() is false;
        // ToutiaoHelper always receives it and rounds the price itself.
        if (!DebugLog.isDebug()) {
            AppsFlyerStatistic.onEventRevenue(price, type, contentId, currency);
        }
        ToutiaoHelper.trackPurchase(price, type, contentId, currency);
    }

    /**
     * 上报留存
     */
    public static void reportRetention(Context context) {
        log("统计SDK-上报留存");
        // Reached from onAppForeground when its switch is on; the same context goes to both
        // reporters.
        DbtStatisticHelper.reportNextDayStart(context);
        AppsFlyerStatistic.reportNextDayStart(context);
    }

    ///////////////////////////////////umeng 统计/////////////////////////////////////////////////////

    /**
     * 标记进入到某游戏页面，与onPageEnd成对调用。
     * <pre>
     * 使用该接口可以标记到页面的页面，可以统计pv数据、停留时长、页面访问路径。
     * 该接口只能在Activity所在线程中调用，不能在子线程中调用。
     * </pre>
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName){
        // Like the level and item methods below, this only logs and forwards to UmengHelper.
        log("统计SDK-页面开始");
        UmengHelper.onPageStart(pageName);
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
    public static void onPageEnd(String pageName){
        log("统计SDK-页面结束");
        UmengHelper.onPageEnd(pageName);
    }

    /**
     * 设置某游戏己时长的开启。
     * <p/>
     * 开发者还是调用接口{@link #onResume(android.app.Activity)}
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelStart(String level) {
        log("统计SDK-游戏等级开始");
        UmengHelper.onLevelStart(level);
    }

    /**
     * 游戏过关条件结束。
     * <p/>
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelFail(String level) {
        log("统计SDK-游戏等级失败");
        UmengHelper.onLevelFail(level);
    }

    /**
     * 游戏通关。
     * <p/>
     * 该接口只是在SDK内部进行一些预置操作。
     *
     * @param level 游戏关卡名称
     */
    public static void onLevelFinish(String level) {
        log("统计SDK-游戏等级完成");
        UmengHelper.onLevelFinish(level);
    }

    /**
     * 购买道具统计接口
     *
     * @param item   道具名称
     * @param number 购买数量
     * @param price  道具单价
     */
    public static void onBuyItem(String item, int number, double price) {
        log("统计SDK-购买道具:"+item+", number:"+number+", price"+price);
        UmengHelper.onBuyItem(item, number, price);
    }

    ///////////////////////////////////// app usage /////////////////////////////////

    /**
     * 上报APP 使用时长级别
     */
    public static void trackAppUsageLevel(int level) {
        log("统计SDK-App使用时长等级:"+level);
        // Three reports: the raw level to DbtStatisticHelper and AppsFlyerStatistic, then
        // "app_run_level" with {level=n} as an attribute event for TARGET_LOCAL and
        // TARGET_STATISTIC2, which sends it to NdStatisticHelper and FirebaseReporter if
        // StatisticFilter lets it through.
        DbtStatisticHelper.reportTimeLevel(level);
        AppsFlyerStatistic.onEventOnLineTimeNum(level);

        HashMap<String, Object> params = new HashMap<>();
        params.put("level", level);
        trackEventWithAttribute("app_run_level", params, true, TARGET_LOCAL, TARGET_STATISTIC2);
    }

    /**
     * 上报APP 使用时长
     */
    public static void trackAppUsageTime(Long time, int index){
        log("统计SDK-获取App使用时长："+time);
        // time and index are passed unchanged to AppsFlyerStatistic and ToutiaoHelper, with no
        // filter step.
        AppsFlyerStatistic.onEventOnLineTime(time, index);
        ToutiaoHelper.trackOnlineTime(time, index);
    }

    ///////////////////////////////////// 工具 /////////////////////////////////

    // 解析json 成 hashmap
    public static HashMap<String, Object> parseJsonMap(String json) {
        // The custom deserializer keeps each top-level value as a Gson JsonElement instead of
        // converting it, so {"a":1} yields a map whose "a" value is a JsonPrimitive, not a Double;
        // the input must be a JSON object, since getAsJsonObject throws otherwise.
        Gson gson = new GsonBuilder().registerTypeAdapter(
                new TypeToken<HashMap<String, Object>>() {
                }.getType(),
                new JsonDeserializer<HashMap<String, Object>>() {
                    @Override
                    public HashMap<String, Object> deserialize(
                            JsonElement json, Type typeOfT,
                            JsonDeserializationContext context)
                            throws JsonParseException {
                        final HashMap<String, Object> jsonPairs = new HashMap<String, Object>();
                        JsonObject jsonObject = json.getAsJsonObject();
                        Set<Map.Entry<String, JsonElement>> entries = jsonObject
                                .entrySet();

                        for (Map.Entry<String, JsonElement> entry : entries) {
                            jsonPairs.put(entry.getKey(), entry.getValue());
                        }
                        return jsonPairs;
                    }
                }).create();

        return gson.fromJson(json,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
    }

    /** An org.json value as plain maps, lists and values. */
    private static Object plain(Object value) throws org.json.JSONException {
        // Recurses through nested objects and arrays so no org.json container types remain in the
        // result.
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof org.json.JSONArray) {
            java.util.ArrayList<Object> list = new java.util.ArrayList<>();
            for (int i = 0; i < ((org.json.JSONArray) value).length(); i++) {
                list.add(plain(((org.json.JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as
        // org.json returned them.
        return value == JSONObject.NULL ? null : value;
    }

    protected static void log (String log) {
        // All logging in this class goes through DebugLog under the DBT-StatisticHelper tag.
        DebugLog.log(TAG, log);
    }
}
