/*
 * Gives one entry point to two configuration stores, ServerParams and OnlineConfigManager, with
 * FirebaseConfigHelper as a last fallback for single keys. init prepares both stores, each with
 * its own Volley queue, and refresh starts syncing in both. getParam tries the sources in order
 * and returns the first non-empty value. Most other instance methods forward to ServerParams.
 */
package com.weltaria.common.online;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.FirebaseConfigHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 配置参数信息获取类
 *
 */
public class OnlineParams {
  public static final String TAG = "DBT-OnlineParams";
  private static final Object LOCK = new Object();
  private static OnlineParams instance = null;
  /**
   * Set once both managers are prepared; later init calls return early.
   */
  private static boolean initialized = false;

  private OnlineParams() {
  }

  public static OnlineParams getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new OnlineParams();
        }
      }
    }
    return instance;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * 初始化在线参数模块，只执行一次
   *
   * @param context to use.
   */
  public static OnlineParams init(Context context) {
    // Once initialized, later calls return the existing instance and ignore their context.
    if (initialized) {
      return instance;
    }

    OnlineConfigManager.initWithQueue(context, Volley.newRequestQueue(context));
    ServerParams.initWithQueue(context, Volley.newRequestQueue(context));

    initialized = true;

    // The null queue is never used; initWithQueue only ensures the singleton exists.
    return initWithQueue(context, null);
  }

  /**
   * Needs init first, since OnlineConfigManager.startSync reads the context and queue set there.
   */
  public OnlineParams refresh() {
    OnlineConfigManager.getInstance().startSync();
    ServerParams.getInstance().startSync();
    return instance;
  }

  /**
   * Example: ServerParams gives "" and OnlineConfigManager gives "5", so the result is "5". When
   * all three sources are empty, the FirebaseConfigHelper result is returned as is.
   */
  public static String getParam(String key) {
    String ret = ServerParams.getParam(key);
    if (!TextUtils.isEmpty(ret)) {
      UserAppHelper.LogD(TAG,
              String.format(Locale.ENGLISH, "从【%s配置】获取到配置参数  (%s=%s)", "新", key, ret));
      return ret;
    }

    ret = OnlineConfigManager.getParam(key);
    if (!TextUtils.isEmpty(ret)) {
      UserAppHelper.LogD(TAG,
              String.format(Locale.ENGLISH, "从【%s配置】获取到配置参数  (%s=%s)", "旧", key, ret));
      return ret;
    }

    ret = FirebaseConfigHelper.getString(key);
    if (!TextUtils.isEmpty(ret)) {
      UserAppHelper.LogD(TAG,
              String.format(Locale.ENGLISH, "从【%s配置】获取到配置参数  (%s=%s)", "Firebase", key,
                      ret));
      return ret;
    }

    UserAppHelper.LogD(TAG, String.format(Locale.ENGLISH, "未获取到配置参数 (%s)", key));
    return ret;
  }

  public static Map<String, String> getAllParams() {
    Map<String, String> map = OnlineConfigManager.getInstance().getAllParams();
    Map<String, String> serverParams = ServerParams.getInstance().getAllParams();
    // ServerParams entries override equal keys: {"a":"1"} merged with {"a":"2","b":"3"} gives
    // {"a":"2","b":"3"}.
    map.putAll(serverParams);

    if (DebugLog.isEnabled()) {
      DebugLog.log(TAG, "Get merged all online config params = " + map.toString().replace("\n",
              "\\n"));
    }

    return map;
  }

  /**
   * 返回单例
   *
   * @param context to use.
   * @param queue to use.
   */
  @Deprecated
  public static OnlineParams initWithQueue(Context context, RequestQueue queue) {
    instance = getInstance();

    return instance;
  }

  /**
   * 使用给定参数同步配置，一般而言 Map 的键值对包括：
   * pkg： app 包名；
   * chnl： app 渠道;
   * appVer: app 版本号;
   * umengId: 友盟 ID
   *
   * @param context to use.
   * @param queue to use.
   * @param params Map
   */
  @Deprecated
  public OnlineParams initWithParams(Context context, RequestQueue queue, Map<String, String> params) {

    // OnlineConfigManager keeps the caller's map itself, so later changes by the caller reach its
    // requests but not the copy passed to ServerParams.
    OnlineConfigManager.getInstance().scheduleSync(context, queue, params);

    // 传给 ServerParams 的是参数的副本
    HashMap<String, String> paramsCopy = new HashMap<String, String>(params);
    ServerParams.getInstance().initWithParams(context, queue, paramsCopy);

    return getInstance();
  }

  /**
   * get method delegate
   */
  public static long getSyncIntervalMillis() {
    return ServerParams.getInstance().getSyncIntervalMillis();
  }

  /**
   * get method delegate
   */
  public static long getRetryDelayMillis() {
    return ServerParams.getInstance().getRetryDelayMillis();
  }

  /**
   * get method delegate
   */
  public String getBaseUrl() {
    return ServerParams.getInstance().getBaseUrl();
  }

  public boolean isSyncEnabled() {
    return ServerParams.getInstance().isSyncEnabled();
  }

  /**
   * get method delegate
   */
  public boolean isDebugEnabled() {
    return ServerParams.getInstance().isDebugEnabled();
  }

  @Deprecated
  public String getTimeZoneOffset() {
    return "+8";
  }
}
