/*
 * Gathers device, channel and install attributes and feeds them to two upload agents:
 * NDStatisticsAgent for custom events and UserInfoAgent for user-profile records. Each agent gets
 * property providers plus a RemoteService that posts the payload through Volley and blocks until
 * the reply. The reply's code becomes either "{code:0}" or a ServiceUnavailableException. init
 * builds baseParams, wires the event agent unless preInit does that (canPreInit), and then wires
 * the user-info agent. The static triggerType and extraInfo are set by the flush methods and
 * consumed when the next user-info payload is built, and a saved version string marks a flush as
 * activation (1) or upgrade (5).
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.dbtsdk.common.utils.AFInfoUtils;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.NDStatisticsAgent;
import com.weltaria.common.newstatistic.SystemInformation;
import com.weltaria.common.newstatistic.UserInfoAgent;
import com.weltaria.common.newstatistic.utils.JsonUtils;
import com.weltaria.common.newstatistic.utils.NDLogger;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.ChannelConfigHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.common.utils.NumberUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计帮助类
 * 提供自定义事件、用户信息统计
 */
public class NdStatisticHelper {
    
    private static final String TAG = "DBT-NDStatisticHelper";
    /**
     * Fallback handed to NumberUtil.toInt when the online value "ndstatistics_send_interval" is
     * read by the interval provider; the unit matches setSendInterval, which documents
     * milliseconds.
     */
    private static final int DEFAULT_SEND_INTERVAL = 30000;
    
    /**
     * Sent inside every user-info payload as the "apiver" super property, not as a form field.
     */
    private static final String apiVersion = "3.1";// 用户信息接口版本号
    
    /**
     * Sent as the "apiVer" form field of event posts when isUserRegisterEvent() is true; otherwise
     * "3.5" is sent.
     */
    private static final String API_VERSION_2 = "3.6";// 新用户事件接口版本号
    private static String adzAppId;
    private static String appsflyerId;
    private static String appsflyerCampaign;
    private static String appsflyerSetId;
    private static String appsflyerMedia;
    /**
     * Built once in init and merged into every event's super properties; null until init has run.
     */
    private static JSONObject baseParams;
    /**
     * Set by flushUserInfoWithExtra, merged into the next user-info payload and then set to null
     * by clearExtraInfo, so it reaches exactly one payload.
     */
    private static JSONObject extraInfo = new JSONObject();
    /**
     * Null means the ads constant has not been read yet; after the first read the cached value is
     * kept for the process lifetime.
     */
    private static Boolean canPreInit;
    private static Boolean userRegisterEvent;
    /**
     * Read into "_trigger_type" and reset to 0 each time user-info super properties are built;
     * isVersionChanged sets 1 or 5, and the flush methods set caller values.
     */
    private static int triggerType; //触发类型

    /**
     * Filled on the first getInterval call and never refreshed, so later changes to the online
     * value go unseen until the process restarts.
     */
    private static Integer sendInterval;

    /**
     * Set only at the end of initRemoteService; trackEvent drops events while it is false.
     */
    private static boolean eventInited;
    /**
     * Set at the end of initUserInfoService; package-private so other classes in this package can
     * check it.
     */
    static boolean userInfoInited;
    
    private static final String PREFS_NAME = "NSStatistics_StatisticHelper";
    private static final String PREF_VERSION_KEY = "Request_Version_Key";
    /**
     * Opened lazily by whichever of saveVersion or getSavedVersion runs first.
     */
    private static SharedPreferences prefs;
    
    /**
     * Decides where the event agent is wired: true means preInit does it and init skips it, false
     * (the default) means init does it.
     */
    private static boolean isCanPreInit() {
        if (canPreInit == null) {
            canPreInit = AdsContantReader.getAdsContantValueBool("canPreInitNDStatisticSDK", false);
        }

        return canPreInit;
    }

    /**
     * Defaults to true. When true, events go to the "3.6" interface, the event reply is parsed as
     * JSON, and version, OS and carrier move from per-event params into baseParams.
     */
    private static boolean isUserRegisterEvent() {
        if (userRegisterEvent == null) {
            userRegisterEvent = AdsContantReader.getAdsContantValueBool("isUserRegisterEvent", true);
        }

        return userRegisterEvent;
    }

    /**
     * 初始化统计SDK
     */
    public static void init(Context context) {
        logDebug("正式初始化SDK");
        // baseParams must exist before events upload, because the event super-property provider
        // merges it into every batch.
        baseParams = buildBaseParams(context);
        if (!isCanPreInit()) {
            initRemoteService(context);
        }

        NDStatisticsAgent.getInstance().pause(context);
        // 初始化用户信息统计
        initUserInfoService(context);
    }

    /**
     *  预初始化统计SDK，事件统计在此预初始化
     */
    public static void preInit(Context context) {
        // With pre-init disabled this does nothing; init then calls initRemoteService itself.
        if (!isCanPreInit()) {
            return;
        }

        logDebug("预初始化SDK");
        initRemoteService(context);
    }

    /**
     * Registers the interval and duration providers before initialize. eventInited is flipped only
     * after initialize returns, so trackEvent keeps dropping events until the agent is fully set
     * up.
     */
    public static void initRemoteService(final Context context) {
        NDLogger.setEnableLog(UserAppHelper.isShowLog());
        NDStatisticsAgent.getInstance().setIntervalProvider(new NDStatisticsAgent.IntervalProvider() {
            @Override
            public int getInterval() {
                if (sendInterval == null) {
                    sendInterval = NumberUtil.toInt(BaseActivityHelper.getOnlineConfigParams("ndstatistics_send_interval"), DEFAULT_SEND_INTERVAL);
                }

                return sendInterval;
            }
        });
        NDStatisticsAgent.getInstance().setDurationProvider(new NDStatisticsAgent.DurationProvider() {
            @Override
            public long getDuration() {
                // Not cached: the retry delay is read from OnlineParams each time the agent asks.
                return OnlineParams.getRetryDelayMillis();
            }
        });
        NDStatisticsAgent.getInstance().initialize(context, new NDStatisticsAgent.SuperPropertiesProvider() {
            @Override
            public JSONObject getSuperProperties() {
                // 设置时区
                TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                sdf.setTimeZone(tz);
                String dt = sdf.format(new Date());

                sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
                long firstInstallTime = UserAppHelper.getFirstInstallTime();
                sdf.setTimeZone(tz);
                // Same zone, but with a time part, for the first install time.
                String fstTime = sdf.format(new Date(firstInstallTime));

                // 获取oaid
                String oaid = BaseActivityHelper.getOAID();
                // Null oaid and gaid become "" so the keys are always present as strings; the
                // user-info provider instead drops empty ids.
                if (oaid == null) {
                    oaid = "";
                }

                // 获取广告id
                String gaid = AdvertisingId.getInstance().getAdvertisingId();
                if (gaid == null) {
                    gaid = "";
                }

                // 获取af相关信息
                String afId = getAfId();
                String afMedia = getAfMedia();
                String afCampaign = getAfCampaign();
                String afSetId = getAfSetId();

                final JSONObject superProperties = new JSONObject();
                try {
                    // The base fields are copied first; the per-call keys put afterwards replace
                    // any same-named key, because JSONObject.put overwrites.
                    JsonUtils.mergeJSONObject(baseParams, superProperties);
                    superProperties.put("_date", dt);
                    superProperties.put("_oaid", oaid);
                    superProperties.put("_inst_ver", BaseActivityHelper.getInstallVersion(context));
                    superProperties.put("_fst_time", fstTime);
                    superProperties.put("_gaid", gaid);
                    superProperties.put("afid", afId);
                    superProperties.put("afsource", afMedia);
                    superProperties.put("afcampaign", afCampaign);
                    superProperties.put("afsite", afSetId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return superProperties;
            }
        }, new RemoteService() {
            @Override
            public String performRequest(String url, String b64Event, boolean forceSendUsingGET, SSLSocketFactory socketFactory) throws IOException, JSONException, ServiceUnavailableException {
                // Runs synchronously: postRequest blocks this thread until Volley answers. Only
                // url and b64Event are used. The method returns "{code:0}" for an accepted code
                // and throws ServiceUnavailableException in every other case.
                logDebug("Current request url is ==" + url + ",param is ==" + b64Event);

                // 上传请求参数
                Object httpResponse = postRequest(context, url, b64Event);
                
                // 请求成功
                if(httpResponse != null) {
                    if (httpResponse instanceof String) {
                        
                        // 新用户事件接口返回JSON，取出其中的code，并提示未注册的事件
                        if (isUserRegisterEvent()) {
                            JSONObject backObj;
                            try {
                                backObj = new JSONObject((String) httpResponse);
                            } catch (JSONException e) {
                                logUserInfo("request successful，" + " but response is not valid date format.");
                                throw new ServiceUnavailableException("Service unavailable");
                            }
                            httpResponse = backObj.getString("code");
                            String msg = backObj.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                NDLogger.warn("DBT-NDStatisticHelper", "【紧急】存在事件未注册，请联系对应添加该事件的开发。！！！，事件信息 = " + msg);
                            }
                        }
                        
                        // 解析返回码
                        int resultCode = NumberUtil.toInt(httpResponse, 10);

                        // Codes 0, -1, -2 and -3 all count as delivered. For example, a body with
                        // code "-2" and msg "x" logs the warning and returns "{code:0}"; code "5"
                        // throws.
                        switch (resultCode) {
                        case 0:
                        case -1:
                        case -2:
                        case -3:
                            logDebug("Request successful res code is==" + resultCode);
                            return "{code:0}";
                        default:
                            logDebug("request successful，" + " but code is not valid");
                            throw new ServiceUnavailableException("Service unavailable");
                        }
                    } else {
                        // 请求失败
                        logDebug("Request successful but res fail");
                    }
                }else {
                    // 请求错误
                    logDebug("Bad Request");
                }
                
                // Reached when the future returned null, meaning the Volley request failed or the
                // wait was interrupted.
                throw new ServiceUnavailableException("Service unavailable");
            }
        });
        eventInited = true;
    }

    /**
     *  构建基本参数
     */
    private static JSONObject buildBaseParams(Context context) {
        // 获取设备信息
        Map<String, Object> deviceInfo = SystemInformation.getInstance(context).getDeviceInfo();
        
        // 获取用户硬件信息 MAC地址，android id，imei，imsi，cpu ID
        String mac = UserAppHelper.getLocalMacAddress(context);
        // Called once from init, so every value here stays fixed for the process; later changes to
        // channel or ids don't reach events until the next init.
        String androidId = UserAppHelper.getAndroidId();
        String imei = UserAppHelper.getIMEI();
        String imsi = UserAppHelper.getIMSI();
        String cpuId = UserAppHelper.getCpuId();
        
        JSONObject baseparams = new JSONObject();
        try {
            // SDK类型使用dbt_id，其他类型使用umengKey
            if(AppType.SDK.equals(UserAppHelper.getAppType())) {
                // For SDK-type apps "_dbt_id" is the id from DeviceIdUtil; for the other types it
                // is the app key.
                baseparams.put("_dbt_id", DeviceIdUtil.getDbtId(UserAppHelper.curApp()));
            }else{
                baseparams.put("_dbt_id", UserAppHelper.getUmengAppKey());
            }

            baseparams.put("_dev_id", UserAppHelper.getDeviceId(false));// 设备id
            // Always empty in the base params.
            baseparams.put("_user_id", "");// 默认留空

            baseparams.put("_mfr", deviceInfo.get("_mfr"));// 生产厂商
            baseparams.put("_brand", deviceInfo.get("_brand"));// 手机品牌
            baseparams.put("_ori_chnl", UserAppHelper.getUmengChannel());// 原始渠道
            // The same isJJLDMode switch picks the "_chnl" source in the user-info payload.
            if (AdsContantReader.getAdsContantValueBool("isJJLDMode", false)) {
                DebugLog.log(TAG , "九九乐动盒子模式上报");
                baseparams.put("_chnl", AFInfoUtils.getInstance().getAfChannel());// 渠道
            } else {
                String baseChannel = UserAppHelper.getAppChannelStatic();
                baseparams.put("_chnl", baseChannel);// 渠道
            }

            baseparams.put("_pkg", UserAppHelper.getAppPkgName(context));// 包名
            baseparams.put("_mac", mac);// mac地址

            baseparams.put("_ad_id", getAdzAppId()); // adz配置的app id
            baseparams.put("_imei", imei);// imei
            baseparams.put("_imsi", imsi);// imsi
            baseparams.put("_devsn", cpuId);// cpu id
            baseparams.put("_andr_id", androidId);

            // These three keys go here only in register-event mode; buildEventParams adds them per
            // event only when that mode is off, so each event gets them from one place.
            if (isUserRegisterEvent()) {
                baseparams.put("_app_ver", UserAppHelper.getVersionName(context));// 应用版本号
                baseparams.put("_os_ver", deviceInfo.get("_os_ver"));// 系统版本
                baseparams.put("_carrier", deviceInfo.get("_carrier"));// 运营商
            }
            
            // 渠道独立参数
            baseparams.put("_chnl_flag", ChannelConfigHelper.getInstance().getChannelFlag());
            baseparams.put("_chnl_country", ChannelConfigHelper.getInstance().getChannelCountry());
            baseparams.put("_chnl_azb", ChannelConfigHelper.getInstance().getChannelAzb());
            baseparams.put("_chnl_ab", ChannelConfigHelper.getInstance().getChannelAb());
            
            // Present only for SDK-type apps; for other types the key is absent.
            if(AppType.SDK.equals(UserAppHelper.getAppType())) {
                baseparams.put("proxy", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseparams;
    }


    /**
     * Build event properties.
     * 
     * @param context the context
     * @param params the params
     * @return the json object
     */
    private static JSONObject buildEventParams(Context context, JSONObject params) {
        // Builds the per-event params: days since install, plus version, OS, carrier and network
        // type when register-event mode is off. Caller params are merged in after these defaults.
        // "_network_type" is sent only in that mode, because baseParams never carries it.
        int day = BaseActivityHelper.getLauncherDays(context);// 距离安装天数

        // 获取设备信息
        Map<String, Object> deviceInfo = SystemInformation.getInstance(context).getDeviceInfo();
        
        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("_day", day);
            // 未启用新用户事件时，随事件上报版本等信息
            if (!isUserRegisterEvent()) {
                // 公有参数，需要动态获取
                eventParams.put("_app_ver", UserAppHelper.getVersionName(context));// 应用版本号
                eventParams.put("_os_ver", deviceInfo.get("_os_ver"));// 系统版本
                eventParams.put("_carrier", deviceInfo.get("_carrier"));// 运营商
                eventParams.put("_network_type", SystemInformation.getInstance(context).getNetworkType());// 网络类型
            }

            // trackEvent(String) passes null, so such events carry only the defaults.
            if(params != null)
                JsonUtils.mergeJSONObject(params, eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventParams;
    }

    // Public

    /**
     * 设置发送请求间隔
     * 
     * @param interval 间隔时间（单位ms）
     */
    public static void setSendInterval(Integer interval) {
        NDStatisticsAgent.getInstance().setSendInterval(interval);
    }

    /**
     * 设置本地缓存数量阈值，达到阈值时触发上传
     * 
     * @param interval 数量阈值
     */
    public static void setLocalSendInterval(Integer interval) {
        // Despite the parameter name, this is a count: the number of cached events that triggers
        // an upload.
        NDStatisticsAgent.getInstance().setBulkSize(interval);

    }

    /**
     * 自定义事件统计
     * 
     * @param eventID 自定义事件
     */
    public static void trackEvent(String eventID) {
        // Events sent before initialization are dropped, not queued.
        if (!eventInited) {
            logDebug("统计SDK未初始化，丢弃传入事件" + eventID);
            NDLogger.debug(TAG, "");
            return;
        }

        // The application context from UserAppHelper stands in, since no Context is passed in.
        JSONObject params = buildEventParams(UserAppHelper.curApp(), null);
        NDStatisticsAgent.getInstance().track(eventID, params);

    }

    /**
     * 自定义事件统计（可自定义属性）
     * 
     * @param eventID 自定义事件
     * @param params 事件属性json String
     */
    public static void trackEvent(String eventID, String params) {
        if (!eventInited) {
            logDebug("统计SDK未初始化，丢弃传入事件" + eventID);
            NDLogger.debug(TAG, "");
            return;
        }
        // Malformed params JSON is logged and the whole event is dropped.
        try {
            JSONObject postParams = new JSONObject(params);
            JSONObject eventParams = buildEventParams(UserAppHelper.curApp(), postParams);
            NDStatisticsAgent.getInstance().track(eventID, eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
            logDebug("Json Format Error!");
        }
    }

    /**
     * 发出Volley请求到指定的URL，同步等待结果，失败返回null
     */
    private static Object postRequest(Context context, final String url, final String param) {

        // RequestFuture acts as both success and error listener. get() has no timeout and waits
        // for Volley to deliver the response, which Volley posts to the main looper by default. So
        // this must be called off the main thread.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, future,
                future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return buildVersionedParams(param);
            }
        };
        postRequest.setTag("NDStatisticsThread");
        // The timeout grows by 10x of itself on each retry: 5000 ms, then 55000, 605000 and
        // 6655000 ms across the three retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, // 失败时重试次数
                10.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);// 加入请求队列
        Object response = null;
        try {
            // Any failure, whether a Volley error wrapped in ExecutionException or an interrupt,
            // leaves response null for the caller's "Bad Request" path.
            response = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    
    /**
     * get params.
     */
    private static Map<String, String> buildVersionedParams(final String param) {
        // Volley calls getParams while building the request body. The fields sent are the
        // interface version, the encoded payload and its signature.
        Map<String, String> params = new HashMap<>();
        params.put("apiVer", isUserRegisterEvent() ? API_VERSION_2 : "3.5");// 3.6为带新用户事件的接口
        // 加密请求数据
        params.put("ENCODE_DATA", EncryptUtil.encode(param));
        // 签名
        try {
            // If signing throws, the "sign" field is omitted and the request is still sent.
            params.put("sign", EncryptUtil.sign(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
    
    // Log
    private static void logDebug(String message) {
        
        DebugLog.log(TAG, message);
    }

    // 用户信息相关
    private static final String TAG_USER_INFO = "【User Info】";
    static void logUserInfo(String message){
        DebugLog.log(TAG+TAG_USER_INFO, message);
    }
    
    /**
     * 初始化用户信息统计
     */
    static void initUserInfoService(final Context context) {
        // Debug mode is turned on unconditionally.
        UserInfoAgent.getInstance().setDebugMode(true);

        // Registers four collaborators: super properties, user-info contents, a flush condition
        // based on the app version, and the uploader.
        UserInfoAgent.getInstance().initialize(context, new UserInfoAgent.SuperPropertiesProvider() {

            @Override
            public JSONObject getSuperProperties() {
                JSONObject superProperties=new JSONObject();
                try {
                    superProperties.put("_dev_id", UserAppHelper.getDeviceId(false));// 设备id
                    if(AppType.SDK.equals(UserAppHelper.getAppType())) {
                        superProperties.put("_dbt_id", DeviceIdUtil.getDbtId(UserAppHelper.curApp()));
                    }else{
                        superProperties.put("_dbt_id", UserAppHelper.getUmengAppKey());
                    }
                    superProperties.put("apiver", apiVersion);
                    // triggerType is read and then reset in the same call, so a value applies to
                    // one payload only. For example, flushCurrentUserInfo(3) sends 3 once, and the
                    // next payload sends 0.
                    superProperties.put("_trigger_type", triggerType);
                    resetTriggerType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return superProperties;
            }
        },new UserInfoAgent.UserInfoProvider() {
            @Override
            public JSONObject getUserInfo() {
                // Queries every source afresh on each call instead of using the cached af getters
                // the event path uses.
                JSONObject userInfo = new JSONObject();

                // 获取用户硬件信息 MAC地址，android id，imei，imsi，cpu ID
                String mac = UserAppHelper.getLocalMacAddress(context);
                String imei = UserAppHelper.getIMEI();
                String imsi = UserAppHelper.getIMSI();
                String afid = UserAppHelper.getAppsflyerId();
                String afsource = UserAppHelper.getAppsflyerMedia();
                String afcampaign = UserAppHelper.getAppsflyerCamp();
                String afsite = UserAppHelper.getAppsflyerSetid();
                String gaid = AdvertisingId.getInstance().getAdvertisingId();
                String chnlFlag = ChannelConfigHelper.getInstance().getChannelFlag();
                String chnlCountry = ChannelConfigHelper.getInstance().getChannelCountry();
                String chnlAzb = ChannelConfigHelper.getInstance().getChannelAzb();
                String chnlAb = ChannelConfigHelper.getInstance().getChannelAb();
                String oaid = BaseActivityHelper.getOAID();

                // Empty strings become null, and JSONObject.put with a null value removes the key,
                // so empty ids are left out rather than sent as "". chnlCountry is not converted,
                // so an empty country is still sent.
                chnlFlag = nullIfEmpty(chnlFlag);
                chnlAzb = nullIfEmpty(chnlAzb);
                chnlAb = nullIfEmpty(chnlAb);
                oaid = nullIfEmpty(oaid);
                gaid = nullIfEmpty(gaid);
                afid = nullIfEmpty(afid);
                afsource = nullIfEmpty(afsource);
                afcampaign = nullIfEmpty(afcampaign);
                afsite = nullIfEmpty(afsite);
                imei = nullIfEmpty(imei);
                imsi = nullIfEmpty(imsi);
                mac = nullIfEmpty(mac);

                // Formatted as yyyy-MM-dd HH:mm:ss, unlike the event "_fst_time", which uses
                // yyyyMMdd HH:mm:ss.
                TimeZone tz=TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                long firstInstallTime = UserAppHelper.getFirstInstallTime();
                sdf.setTimeZone(tz);
                String instTime = sdf.format(new Date(firstInstallTime));

                // 获取设备信息
                Map<String, Object> deviceInfo = SystemInformation.getInstance(context).getDeviceInfo();

                try {
                    userInfo.put("_pkg", UserAppHelper.getAppPkgName(context));// 包名
                    userInfo.put("_app_version", UserAppHelper.getVersionName(context));// 应用版本号
                    if (AdsContantReader.getAdsContantValueBool("isJJLDMode", false)) {
                        DebugLog.log(TAG , "九九乐动盒子模式上报");
                        userInfo.put("_chnl", AFInfoUtils.getInstance().getAfChannel());// 渠道
                    } else {
                        String baseChannel = UserAppHelper.getAppChannelStatic();
                        userInfo.put("_chnl", baseChannel); // 渠道
                    }
                    userInfo.put("_manufacturer", deviceInfo.get("_mfr"));// 生产厂商
                    userInfo.put("_brand", deviceInfo.get("_brand"));// 手机品牌
                    userInfo.put("afid", afid);
                    userInfo.put("afsource", afsource);
                    userInfo.put("afcampaign", afcampaign);
                    userInfo.put("afsite", afsite);
                    userInfo.put("lang", LocaleUtils.getInstance().getLanguage(context));//语言
                    userInfo.put("zone", UserAppHelper.getOsTimeZone(context));//时区
                    userInfo.put("_ad_id", getAdzAppId()); // adz配置的app id
                    userInfo.put("_andr_id", UserAppHelper.getAndroidId());
                    userInfo.put("_dev_model", deviceInfo.get("_dev_model"));// 机型信息
                    userInfo.put("_imei", imei);// imei
                    userInfo.put("_imsi", imsi);// imsi
                    userInfo.put("_inst_time", instTime);// 安装时间
                    userInfo.put("_inst_ver", BaseActivityHelper.getInstallVersion(context));// 安装版本号
                    userInfo.put("_mac", mac);// mac地址
                    userInfo.put("_ori_chnl", UserAppHelper.getUmengChannel());// 原始渠道
                    // Both type codes are constant 1 for this platform.
                    userInfo.put("_os_type", 1);// 系统类型：android
                    userInfo.put("_dev_type", 1);//设备类型
                    userInfo.put("_os_version", deviceInfo.get("_os_ver"));// 系统版本
                    userInfo.put("_region", UserAppHelper.getOsCountryCode(context));//国家编码
                    userInfo.put("_gaid", gaid);
                    userInfo.put("_chnl_flag", chnlFlag); //渠道标识
                    userInfo.put("_chnl_country", chnlCountry);//渠道国家
                    userInfo.put("_chnl_azb", chnlAzb);//A/B分区标识
                    userInfo.put("_chnl_ab", chnlAb);//A/B组标识
                    userInfo.put("_oaid", oaid);

                    if(AppType.SDK.equals(UserAppHelper.getAppType())) {
                        userInfo.put("proxy", "1");
                    }

                    // The null check is needed because clearExtraInfo sets the field to null after
                    // the first merge.
                    if(extraInfo != null && extraInfo.length() > 0){
                        JsonUtils.mergeJSONObject(extraInfo,userInfo);
                        clearExtraInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return userInfo;
            }
        }, new UserInfoAgent.FlushCondition() {
            @Override
            public boolean shouldFlush() {
                // Reports a change on first run or after a version change; as a side effect it
                // sets triggerType to 1 or 5.
                return isVersionChanged(context);
            }

            @Override
            public void onFlushed() {
                // Saving the current version makes shouldFlush return false until the version
                // changes again.
                updateSavedVersion(context);
            }
        }, new RemoteService() {
            @Override
            public String performRequest(String url, String b64Event, boolean forceSendUsingGET, SSLSocketFactory socketFactory) throws IOException, JSONException, ServiceUnavailableException {
                // Same blocking pattern as the event uploader, but the user-info interface returns
                // string codes inside a JSON body.
                logUserInfo("Current request url is ==" + url + ",param is ==" + b64Event);

                // 上传请求参数
                Object httpResponse = postUserInfoRequest(context, url, b64Event);

                // 请求成功
                if (httpResponse != null) {
                    if (httpResponse instanceof String) {

                        String code;
                        JSONObject backObj;
                        try {
                            backObj = new JSONObject((String) httpResponse);
                        } catch (JSONException e) {
                            logUserInfo("request successful，" + " but response is not valid date format.");
                            throw new ServiceUnavailableException("Service unavailable");
                        }

                        // A missing "code" throws a JSONException out of this method.
                        code = backObj.getString("code");
                        // "0000", "3001", "3009" and "9999" count as delivered; any other code
                        // throws so the agent can retry.
                        switch (code) {
                            case "0000":
                            case "3001":
                            case "3009":
                            case "9999":
                                logUserInfo("Request successful res code is==" + code);
                                return "{code:0}";
                            default:
                                logUserInfo("request successful，" + " but code is not valid");
                                throw new ServiceUnavailableException("Service unavailable");
                        }

                    } else {
                        // 请求失败
                        logUserInfo("Request successful but res fail");
                    }
                } else {
                    // 请求错误
                    logUserInfo("Bad Request");
                }

                throw new ServiceUnavailableException("Service unavailable");
            }
        });

        // Only set after initialize returns; flushCurrentUserInfo and flushUserInfo refuse to run
        // until then.
        userInfoInited = true;

    }

    private static String nullIfEmpty(String value){
        if(value == null || "".equals(value))
            return null;

        return value;
    }

    private static void saveVersion(Context context, String version) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
        }
        // apply() writes to disk asynchronously, but the in-memory prefs show the new value to the
        // next getSavedVersion call at once.
        prefs.edit().putString(PREF_VERSION_KEY, version).apply();
    }
    
    private static String getSavedVersion(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getString(PREF_VERSION_KEY, null);
    }

    /**
     * If no version was ever saved, triggerType becomes 1 (activation). If the saved version is
     * "1.0" and the current one is "1.1", it becomes 5 (upgrade). Equal versions return false and
     * leave triggerType unchanged.
     */
    private static boolean isVersionChanged(Context context) {
        String oldVersion = getSavedVersion(context);
        String curVersion = UserAppHelper.getVersionName(context);
        if (oldVersion == null) {
            triggerType = 1; //激活触发
            return true;
        }

        if (!oldVersion.equals(curVersion)) {
            triggerType = 5; //升级触发
            return true;
        }
        return false;
    }

    private static void updateSavedVersion(Context context) {
        String oldVersion = getSavedVersion(context);
        String curVersion = UserAppHelper.getVersionName(context);
        // Writes only when the stored value differs from the current version, so repeated flushes
        // on the same version skip the write.
        if (oldVersion == null || !oldVersion.equals(curVersion)) {
            saveVersion(context, curVersion);
        }
    }

    /**
     * 重置trigger type
     */
    private static void resetTriggerType() {
        triggerType = 0;
    }

    /**
     * 清理extra info
     */
    private static void clearExtraInfo() {
        // Set to null rather than to an empty object; getUserInfo's null check handles both.
        extraInfo = null;
    }

    /**
     * Same as postRequest, same retry schedule and same off-main-thread requirement, except the
     * form fields come from buildSignedUserInfoParams.
     */
    private static Object postUserInfoRequest(Context context, final String url, final String param) {

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, future,
                future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return buildSignedUserInfoParams(param);
            }
        };
        postRequest.setTag("NDStatisticsThread");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, // 失败时重试次数
                10.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);// 加入请求队列
        Object response = null;
        try {
            response = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * get params.
     */
    private static Map<String, String> buildSignedUserInfoParams(final String param) {
        // No "apiVer" field here; the user-info version travels inside the payload as "apiver".
        Map<String, String> params = new HashMap<>();
        // 加密请求数据
        params.put("ENCODE_DATA", EncryptUtil.encode(param));
        // 签名
        try {
            params.put("sign", EncryptUtil.sign(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 设置用户属性
     * @param property 属性名
     * @param value 属性值
     */
    public static void setUserProperty(String property, String value) {
        UserInfoAgent.getInstance().setUserProperty(property, value);
    }

    /**
     * 设置用户信息
     * @param userInfo 用户信息json String
     */
    public static void setUserInfo(String userInfo) {
        try {
            // Malformed JSON is only logged; the agent is not called.
            JSONObject objUserInfo = new JSONObject(userInfo);
            UserInfoAgent.getInstance().setUserInfo(objUserInfo);
        } catch (JSONException e) {
            logUserInfo("Set User Info Json Parse fail. ");
        }
    }

    /**
     * 删除用户属性
     * @param property 属性名
     */
    public static void removeUserProperty(String property) {
        UserInfoAgent.getInstance().removeUserProperty(property);
    }

    /**
     * 删除用户信息
     * @param userInfo 用户信息json String
     */
    public static void unsetUserInfo(String userInfo) {
        try {
            JSONObject objUserInfo = new JSONObject(userInfo);
            UserInfoAgent.getInstance().unsetUserInfo(objUserInfo);
        } catch (JSONException e) {
            logUserInfo("UnSet User Info Json Parse fail. ");
        }
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        UserInfoAgent.getInstance().clearUserInfo();
    }

    /**
     * 设置是否启用用户信息上报
     */
    public static void setUserInfoEnabled(boolean enabled) {
        UserInfoAgent.getInstance().setEnabled(enabled);
    }

    /**
     * 立即上报用户数据
     */
    public static void flushCurrentUserInfo(int _triggerType) {
        // Before initUserInfoService runs, the call is dropped and triggerType is left untouched.
        if (!userInfoInited) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }

        // Set before flush so the super properties built for this upload carry it.
        triggerType = _triggerType;
        UserInfoAgent.getInstance().flush();
    }

    /**
     * 立即上报用户信息(携带extra info)
     * @param _triggerType 上报触发类型
     * @param _extraInfo 上报extra信息
     */
    public static void flushUserInfoWithExtra(int _triggerType, String _extraInfo) {
        // This method has no init check itself; flushUserInfo adds one. triggerType and extraInfo
        // are set before flush so the payload built during the flush picks them up.
        triggerType = _triggerType;
        try {
            extraInfo = new JSONObject(_extraInfo);
            UserInfoAgent.getInstance().flush();
        } catch (JSONException e) {
            // On malformed extra JSON both fields are reset, so neither leaks into a later flush.
            resetTriggerType();
            clearExtraInfo();
            e.printStackTrace();
        }
    }

    /**
     * 立即上报用户信息（携带extra信息）
     * @param extraInfo 上报extra信息
     */
    public static void flushUserInfo(String extraInfo){

        if (!userInfoInited) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }

        // Trigger type 0 is used for flushes that carry extra info without a specific trigger.
        flushUserInfoWithExtra(0, extraInfo);
    }
    /**
     * 立即上报用户信息
     */
    public static void flushNow(){
        // No init check and no triggerType change: the payload uses whatever value is current,
        // usually 0 after the last reset.
        UserInfoAgent.getInstance().flush();
    }

    /**
     * 根据key和value上报改变信息
     */
    public static void reportChangedInfo(String key, String value){
        // Flushes only when value differs from the last one stored under "ND_INFO_FETCHED_"+key.
        // If the stored value is "en" and value is "fr", it flushes and stores "fr", and a repeat
        // "fr" does nothing. An empty value is stored as "", which counts as empty, so every later
        // "" flushes again.
        if(value == null || TextUtils.isEmpty(key))
            return;

        String spKey = "ND_INFO_FETCHED_" + key;
        String retrievedInfo = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), spKey, null);
        if(TextUtils.isEmpty(retrievedInfo) || !retrievedInfo.equals(value)){
            DebugLog.log("满足"+ key +"上报条件，即将开始上报");
            NdStatisticHelper.flushNow();
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), spKey, value);
        }
    }

    /**
     * 根据key和value上报改变信息，并指定触发类型
     */
    public static void reportChangedInfoWithTrigger(String key, String value, int triggerType){
        // Same change test, but it flushes through flushCurrentUserInfo with the given trigger.
        // The value is stored even when that method returned early because the user-info agent was
        // not initialized.
        if(value == null || TextUtils.isEmpty(key))
            return;

        String spKey = "ND_INFO_FETCHED_" + key;
        String retrievedInfo = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), spKey, null);
        if(TextUtils.isEmpty(retrievedInfo) || !retrievedInfo.equals(value)){
            DebugLog.log("满足"+ key +"上报条件，即将开始上报");
            NdStatisticHelper.flushCurrentUserInfo(triggerType);
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), spKey, value);
        }
    }


    /**
     * 获取adz app id
     */
    private static String getAdzAppId(){
        // Only a non-null result is cached; a null keeps being re-fetched on each call.
        if(adzAppId == null){
            adzAppId = BaseActivityHelper.getAdzConfigAppId();
        }

        return adzAppId;
    }

    private static String getAfId(){
        // Null or empty results are re-fetched on the next call, and a non-empty value is kept
        // from then on; the other three af getters below work the same way.
        if(TextUtils.isEmpty(appsflyerId)){
            appsflyerId = UserAppHelper.getAppsflyerId();
        }
        return appsflyerId;
    }

    private static String getAfCampaign(){
        if(TextUtils.isEmpty(appsflyerCampaign)){
            appsflyerCampaign = UserAppHelper.getAppsflyerCamp();
        }
        return appsflyerCampaign;
    }

    private static String getAfSetId(){
        if(TextUtils.isEmpty(appsflyerSetId)){
            appsflyerSetId = UserAppHelper.getAppsflyerSetid();
        }
        return appsflyerSetId;
    }

    private static String getAfMedia(){
        if(TextUtils.isEmpty(appsflyerMedia)){
            appsflyerMedia = UserAppHelper.getAppsflyerMedia();
        }
        return appsflyerMedia;
    }
}
