/*
 * Pulls a JSON key/value configuration from a remote query endpoint on a background scheduled
 * executor, saves it to SharedPreferences, and serves single lookups and full snapshots from
 * in-memory maps. Callers first get the singleton through init or initWithQueue, which set the
 * context, request queue and lookup cache; then startSync, syncWithParams or scheduleSync
 * schedules a SyncTask. Each run sends an encrypted GET and decrypts the reply. If the reply has
 * code "0", the run saves opsContents, rebuilds paramMap, clears the per-key cache and reschedules
 * for the long interval. Network errors toggle between a primary and a fallback base URL, and
 * retries run every few seconds until MAX_RETRY_COUNT failures force a long pause.
 */
package com.weltaria.common.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.timing.ConfigTimeRecorder;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.NamedThreadFactory;
import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 在线动态配置同步：定时从后台拉取配置，缓存到本地并提供查询。
 *
 */

class OnlineConfigManager {
  public static final String TAG = "DBT-OnlineParams";

  /**
   * Delay between the end of one SyncTask run and the start of the next. After a long first delay
   * it keeps applying, so runs repeat at this spacing until one succeeds and reschedules.
   */
  public static final long RETRY_DELAY_MS = 5000;
  public static String SP_NAME = "onlineSp";
  public static final String QUERY_PATH = "/OpsServ/query.do";
  /**
   * 30 * 60 * 1000 = 1,800,000 ms (30 minutes), used as the first delay of the executor created
   * after a success or after MAX_RETRY_COUNT failures.
   */
  public static final long SYNC_INTERVAL_MS = 30 * 60 * 1000;
  /**
   * Counted by SyncTask.retry: reaching this many consecutive failures resets the count, reports a
   * failure and waits SYNC_INTERVAL_MS.
   */
  public static final int MAX_RETRY_COUNT = 10;
  /**
   * Preference key holding the last opsContents JSON in the SP_NAME file; handleResponse writes
   * it, getParam and getAllParams read it.
   */
  public static String JSON_KEY = "onlineJson";
  private static final Object LOCK = new Object();
  public static final int REQUEST_TIMEOUT_MS = 10000;

  private static final String UPDATE_TASK_NAME = "updateOnlineConfig";
  private static OnlineConfigManager instance = null;
  /**
   * Per-key results of getParam, including "" for missing keys; handleResponse clears it after
   * each successful save so lookups re-read the new JSON.
   */
  private ConcurrentHashMap<String, String> cache;
  /**
   * Full parsed copy of the saved JSON; stays null until getAllParams or cacheParams first builds
   * it.
   */
  private ConcurrentHashMap<String, String> paramMap;
  /**
   * Toggled between primary and fallback by onSyncError after network errors; getFullUrl restores
   * the primary if it is empty.
   */
  private String baseUrl = "https://ops.primary.example";
  private Timer timer;
  private SyncTask syncTask;
  private RequestQueue requestQueue;
  private Context context;


  private OnlineConfigManager() {
  }

  /**
   * Double-checked locking on LOCK creates the singleton on first use.
   */
  public static OnlineConfigManager getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new OnlineConfigManager();
        }
      }
    }

    return instance;
  }

  public static OnlineConfigManager init(Context context) {
    return initWithQueue(context, Volley.newRequestQueue(context));
  }

  /**
   * Must run before the sync methods, because they read context and requestQueue. A repeat call
   * replaces the timer and empties the cache, but it does not touch executors that are already
   * scheduled.
   */
  public static OnlineConfigManager initWithQueue(Context context, RequestQueue queue) {
    instance = getInstance();
    if (instance.timer != null) {
      instance.timer.cancel();
    }
    instance.timer = new Timer("onlineSycTimer");
    instance.requestQueue = queue;
    instance.context = context;
    instance.cache = new ConcurrentHashMap<String, String>();
    return instance;
  }

  /**
   * The launcher task registered here is marked complete by SyncTask after a successful sync;
   * empty arguments let buildParams fill in app defaults.
   */
  public OnlineConfigManager startSync() {
    // 如果有网络连接，则注册 LauncherTask 任务
    if (NetworkUtil.isNetworkAvailable(context)) {
      UserAppHelper.getInstance().registerLauncherTask(UPDATE_TASK_NAME, false);
    }
    ConfigTimeRecorder.record("dbt_online_config");
    return syncWithParams("","","");
  }

  /**
   * Each call creates its own executor whose first run starts at once, so two calls run two
   * independent sync loops.
   */
  public OnlineConfigManager syncWithParams(String umengId,String channel,String version) {
    schedule(context, requestQueue, buildParams(context,umengId,channel,version), 0, RETRY_DELAY_MS);
    return getInstance();
  }

  /**
   * Uses the caller's map as given, skipping buildParams defaults.
   */
  public OnlineConfigManager scheduleSync(Context context, RequestQueue queue, Map<String,
          String> params) {
    schedule(context, queue, params, 0, RETRY_DELAY_MS);
    return getInstance();
  }

  /**
   * Looks up the cache first, then the saved JSON. A primitive comes back as its string and an
   * object or array as JSON text. For example, with {"a":1,"b":{"c":2}} saved, "a" gives "1", "b"
   * gives {"c":2} and "z" gives "". A missing key or a parse failure returns "", and that "" stays
   * cached until a successful sync clears it. A null key throws inside the try on the concurrent
   * map and returns "" uncached.
   */
  public static String getParam(String key) {
    String value = "";
    try {
      if (getInstance().cache == null) {
        getInstance().cache = new ConcurrentHashMap<String, String>();
      }
      if (getInstance().cache.containsKey(key)) {

        return getInstance().cache.get(key);
      }
      // Reads preferences through UserAppHelper.curApp() rather than the context field set by
      // initWithQueue.
      SharedPreferences settings = getPrefs(UserAppHelper.curApp());
      String json = settings.getString(JSON_KEY, "");
      if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
        JsonObject elem = (JsonObject) new JsonParser().parse(json);
        JsonElement valueElement = elem.get(key);
        if (valueElement != null && valueElement.isJsonPrimitive()) {
          value = valueElement.getAsString();
        } else if (valueElement != null) {
          value = valueElement.toString();
        }
      }
    } catch (Exception e) {

    }
    if (value != null && key != null) {
      getInstance().cache.put(key, value);
    }
    return value;
  }

  /**
   * 直接返回缓存的参数信息
   */
  HashMap<String, String> getAllParams() {
    // Only the first call reads preferences; afterwards paramMap changes only through
    // handleResponse.
    if (getInstance().paramMap == null) {
      SharedPreferences settings = getPrefs(UserAppHelper.curApp());
      String json = settings.getString(JSON_KEY, "");
      cacheParams(json);
    }

    // Returns a copy, so callers such as OnlineParams.getAllParams can add entries without
    // changing paramMap.
    return new HashMap<String, String>(getInstance().paramMap);
  }

  private void saveToPrefs(Context context, String key, String value) {
    SharedPreferences settings = getPrefs(context);
    SharedPreferences.Editor edit = settings.edit();
    edit.putString(key, value);
    // apply updates the in-memory preferences at once and writes to disk in the background.
    edit.apply();
  }

  /**
   * Empty arguments fall back to app values. For the SDK app type, umengId is always replaced with
   * the device id, even when one is passed, and proxy=1 is added. installVer reads the context
   * field while pkg uses the parameter; from syncWithParams both are the same object. Any
   * exception here is rethrown as a RuntimeException with one fixed message.
   */
  private Map<String, String> buildParams(Context context,String umengId,String channel,String version) {
    try {
      String umengKey = UserAppHelper.getUmengAppKey();
      String shortVer = UserAppHelper.getVersionName(context);
      String chn = UserAppHelper.getAppChannelStatic();

      if (TextUtils.isEmpty(umengId))
        umengId = umengKey;
      if (TextUtils.isEmpty(channel))
        channel = chn;
      if (TextUtils.isEmpty(version))
        version = shortVer;
      if(AppType.SDK.equals(UserAppHelper.getAppType())){
        umengId = DeviceIdUtil.getDeviceId(UserAppHelper.curApp());
      }
      int isDebug = BaseActivityHelper.getAppDebugStatic();
      Map<String, String> params = new HashMap<String, String>();
      params.put("umengId", umengId);
      params.put("installVer", BaseActivityHelper.getInstallVersion(this.context));
      params.put("debug", String.valueOf(isDebug));
      params.put("pkg", context.getPackageName());
      params.put("chnl", channel);
      params.put("appVer", version);
      params.put("devType", "1");
      params.put("osVer", "" + android.os.Build.VERSION.SDK_INT);
      if(AppType.SDK.equals(UserAppHelper.getAppType())){
        params.put("proxy", "1");
      }
      return params;
    } catch (Exception e) {
      throw new RuntimeException("没有UMENG_APPKEY");
    }
  }

  /**
   * Each call builds a new single-thread executor and a new SyncTask with runCount 0. Because the
   * delay is fixed, the next run starts intervalPeriodMs after the previous one ends. A request
   * that times out after 10000 ms, followed by the 5000 ms delay, spaces attempts about 15 s
   * apart.
   */
  private void schedule(Context context, RequestQueue queue, Map<String, String> params, long firstRunDelayMs, long intervalPeriodMs) {
    ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigThreadPool"));
    final SyncTask syncTask = new SyncTask(scheduledExecutor, context, queue, params);
    scheduledExecutor.scheduleWithFixedDelay(syncTask, firstRunDelayMs, intervalPeriodMs, TimeUnit.MILLISECONDS);
  }

  /**
   * Called from inside a running task: shutdown lets that run finish but stops further periodic
   * runs, so only the new executor keeps syncing.
   */
  private void reschedule(ScheduledExecutorService executor, Context context, RequestQueue queue, Map<String, String> params, long firstRunDelayMs, long intervalPeriodMs) {
    shutdownExecutor(executor);
    schedule(context, queue, params, firstRunDelayMs, intervalPeriodMs);
  }

  private void shutdownExecutor(ScheduledExecutorService executor) {
    executor.shutdown();
  }

  private void cancelSync() {
    if (syncTask != null)
      syncTask.cancel();

    if (timer != null)
      timer.purge();
  }

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(SP_NAME,
            Context.MODE_PRIVATE);
  }

  /**
   * Returns "0" only when the top-level "code" is a primitive whose string is "0" and opsContents
   * is an object. For example, {"code":0,"opsContents":{"k":"v"}} succeeds, while {"code":"1"}, a
   * missing code or unparsable text returns "-1". The cache is cleared only after the save, so a
   * lookup in between cannot re-cache the old value from preferences.
   */
  private String handleResponse(Context toRequestContext, String result) {
    String saveResult = "-1";
    try {
      final JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
      final JsonElement codeElem = jsonObject.get("code");
      if (codeElem.isJsonPrimitive() && "0".equals(codeElem.getAsJsonPrimitive().getAsString())) {
        String content = ((JsonObject) jsonObject.get("opsContents")).toString();
        saveToPrefs(toRequestContext, JSON_KEY, content);
        cacheParams(content);
        // 删除 Cache
        if (getInstance().cache != null) {
          getInstance().cache.clear();
        }
        return "0";
      }
    } catch (Exception e) {
      UserAppHelper.LogD(TAG, "同步程序异常，返回数据解析异常:" + e);
    }

    return saveResult;
  }

  /**
   * Empty or "{}" input keeps the existing entries. Input that fails to parse, or is not a JSON
   * object, empties the map.
   */
  private void cacheParams(String json) {
    if (instance.paramMap == null) {
      instance.paramMap = new ConcurrentHashMap<String, String>();
    }

    if (TextUtils.isEmpty(json) || "{}".equals(json)) {
      return;
    }

    try {
      JsonObject elem = (JsonObject) new JsonParser().parse(json);
      getInstance().paramMap.clear();
      for (String key : elem.keySet()) {
        String value = "";
        JsonElement valueElement = elem.get(key);
        if (valueElement != null && valueElement.isJsonPrimitive()) {
          value = valueElement.getAsString();
        } else if (valueElement != null) {
          value = valueElement.toString();
        }

        if (value != null && key != null) {
          getInstance().paramMap.put(key, value);
        }
      }
    } catch (Exception e) {
      // 解析失败，则清空
      getInstance().paramMap.clear();
    }
  }

  /**
   * Blocks the executor thread for up to REQUEST_TIMEOUT_MS. The future serves as both listener
   * and error listener, so a Volley error arrives as ExecutionException and no reply arrives as
   * TimeoutException. The params map goes through Gson, then EncryptUtil, and is sent as the
   * ENCODE_DATA query value with scVer=5.
   */
  private String requestConfig(final Context context, RequestQueue queue, Map<String, String> params) throws InterruptedException, ExecutionException, TimeoutException {
    RequestFuture<String> future = RequestFuture.newFuture();
    UserAppHelper.LogD(TAG, "bean的内容：" + params.toString());
    String bean = new Gson().toJson(params);
    String encodeData = EncryptUtil.encryptParams(bean);
    StringRequest request = new StringRequest(Request.Method.GET, getFullUrl() + "?scVer=5&ENCODE_DATA=" + encodeData, future, future);
    queue.add(request);
    request.setTag("OnlineConfigThread");
    String json = future.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    json = AesUtil.decrypt(json, "AES_KEY_16_BYTES", "0000000000000000");
    UserAppHelper.LogD(TAG, "json解密成功：" + json);
    return json;
  }

  private String getFullUrl() {
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = "https://ops.primary.example";
    }
    UserAppHelper.LogD(TAG, "getFullUrl  curBaseUrl:" + baseUrl);
    // The host goes through HostHelper.resolveHost before QUERY_PATH is appended.
    return HostHelper.resolveHost(baseUrl) + QUERY_PATH;
  }

  /**
   * Run as a plain Runnable by the scheduled executor. runCount counts consecutive failures for
   * this executor only.
   */
  class SyncTask extends TimerTask {
    private Context context;
    private int runCount;
    private ScheduledExecutorService service;
    private RequestQueue queue;
    private Map<String, String> params;

    public SyncTask(ScheduledExecutorService service, Context context, RequestQueue queue,
                    Map<String, String> params) {
      this.context = context;
      this.service = service;
      this.queue = queue;
      this.params = params;
    }

    @Override
    public void run() {
      try {
        // Reported once per cycle, since runCount is back to 0 after each success or after the
        // failure limit.
        if(runCount == 0){
          reportStart();
        }

        String response = requestConfig(context, queue, params);
        if ("0".equals(handleResponse(context,response))) {

          // The count sent is the number of failed attempts before this success.
          reportSuccess(runCount);
          ConfigTimeRecorder.reset("dbt_online_config");

          UserAppHelper.LogD(TAG, "同步成功,30分钟后再次同步,数据=" + response);
          runCount = 0;

          UserAppHelper.getInstance().notifyComplateLauncherTask(UPDATE_TASK_NAME, false);
          // Runs last, after the counter reset and the launcher-task notice; the next sync waits
          // SYNC_INTERVAL_MS.
          reschedule(service, context, queue, params, SYNC_INTERVAL_MS, RETRY_DELAY_MS);
        } else {
          // A reply without code "0" counts as a failure but keeps the current base URL.
          onEmptyResponse();
        }
      } catch (InterruptedException e) {
        UserAppHelper.LogD(TAG, "网络请求异常 1，err:" + e);
        onSyncError(e);
      } catch (ExecutionException e) {
        UserAppHelper.LogD(TAG, "网络请求异常 2，err:" + e);
        onSyncError(e);
      } catch (TimeoutException e) {
        UserAppHelper.LogD(TAG, "网络请求异常 3，err:" + e);
        onSyncError(e);
      } catch (Exception e) {
        // 其他异常，则停止
        UserAppHelper.LogD(TAG, "同步程序异常，err:" + e);
        shutdownExecutor(service);
      }
    }

    /**
     * baseUrl belongs to the outer object, so the switch affects every later request: primary goes
     * to fallback, and anything else goes back to primary.
     */
    private void onSyncError(Exception e) {
      if(null != e) {
        UserAppHelper.LogD(TAG, "同步失败，err:" + e.getMessage());
      }

      // 在主备服务器地址之间切换
      if ("https://ops.primary.example".equals(baseUrl)) {
        baseUrl = "https://ops.fallback.example:8443";
      } else {
        baseUrl = "https://ops.primary.example";
      }

      retry();
    }

    private void onEmptyResponse() {
      UserAppHelper.LogD(TAG, "json解析数据为空，准备重试");
      retry();
    }

    /**
     * Failures 1 to 9 keep the RETRY_DELAY_MS spacing; the 10th resets the count, reports and
     * pushes the next attempt back by SYNC_INTERVAL_MS.
     */
    private void retry() {
      runCount++;
      UserAppHelper.LogD(TAG, "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
      if (runCount >= MAX_RETRY_COUNT) {
        UserAppHelper.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + SYNC_INTERVAL_MS +
                "毫秒在开始同步");
        runCount = 0;
        reportFailure();
        reschedule(service, context, queue, params, SYNC_INTERVAL_MS, RETRY_DELAY_MS);
      }
    }
  }

  class ParamRequest extends StringRequest {
    private HashMap<String, String> params;

    public ParamRequest(int method, String url,
                        HashMap<String, String> params, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
      super(method, url, listener, errorListener);
      this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
      // When params is set, it becomes the request body parameters; otherwise the StringRequest
      // default is used.
      if (params != null) {
        return params;
      }
      return super.getParams();
    }
  }

  private HashMap<String, String> buildRequestParams(Context context, Map<String, String> bean) {
    String json = new JsonParser().toString();
    return buildParamMap(context, json, "3", "scVer");
  }

  /**
   * The version goes under the caller-chosen tag, and the data goes under ENCODE_DATA after
   * EncryptUtil.encode.
   */
  private HashMap<String, String> buildParamMap(Context context, String data, String scVer, String scVerTag) {
    HashMap<String, String> values = new HashMap<String, String>();
    values.put(scVerTag, scVer);
    values.put("ENCODE_DATA", EncryptUtil.encode(data));
    return values;
  }

  public boolean isReportEnabled() {
    // The switch defaults to false, so the three report methods send nothing unless it is turned
    // on.
    return SwitchConfig.getBoolean("isReportDBTOnlineConfigSyncResult", false);
  }

  private void reportStart() {
    if (!isReportEnabled()) {
      return;
    }

    final HashMap<String, Object> map = new HashMap<>();
    map.put("name", "start");
    StatisticHelper.trackEventMap("DBTOnlineConfig", map, StatisticHelper.TARGET_LOCAL);
    // Each report sends a detail map to TARGET_LOCAL and a named event to TARGET_STATISTIC2.
    StatisticHelper.trackEventTargets("DBTOnlineConfigStart", StatisticHelper.TARGET_STATISTIC2);
  }

  private void reportSuccess(final int retryCount) {
    if (!isReportEnabled()) {
      return;
    }

    final HashMap<String, Object> map = new HashMap<>();
    map.put("result", "success");
    map.put("count", retryCount);
    StatisticHelper.trackEventMap("DBTOnlineConfig", map, StatisticHelper.TARGET_LOCAL);
    StatisticHelper.trackEventTargets("DBTOnlineConfigSuccess", StatisticHelper.TARGET_STATISTIC2);
  }

  private void reportFailure() {
    if (!isReportEnabled()) {
      return;
    }

    final HashMap<String, Object> map = new HashMap<>();
    map.put("result", "failed");
    StatisticHelper.trackEventMap("DBTOnlineConfig", map, StatisticHelper.TARGET_LOCAL);
    StatisticHelper.trackEventTargets("DBTOnlineConfigFailed", StatisticHelper.TARGET_STATISTIC2);
  }
}
