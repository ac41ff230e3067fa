/*
 * Keeps a string map of remote parameters that a self-rescheduling loop fetches on one scheduled
 * thread. getInstance first fills the map from the copy saved in preferences. startSync or
 * initWithParams then sets the request parameters and queue, and schedules the first fetch at
 * once. Each sync sends the encrypted parameters in a GET through the Volley queue and waits for
 * the reply. On code 0 it replaces the map, saves the params JSON and adopts the server's timings.
 * It then schedules itself again, after the sync interval on success or the retry delay otherwise.
 */
package com.weltaria.common.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.NamedThreadFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The "new" online parameters, from the product's remote-config server. They sync on their own
 * schedule beside OnlineConfigManager and are kept in preferences for the next start. The reply
 * is {code, data:{params:{..}, syncInterval (s), retryDelay (s), debug}}.
 */
class ServerParams {
    private static final String TAG = "DBT-ServerParams";
    private static final String DEFAULT_HOST = "https://remotecfg.example:8445";
    private static final String QUERY_PATH = "/DbtRemoteConfig/params/query.do";
    private static final String SP_NAME = "serverParamsSp";
    private static final String PARAMS_KEY = "params";
    private static final long DEFAULT_SYNC_INTERVAL_MS = 30 * 60 * 1000;
    private static final long DEFAULT_RETRY_DELAY_MS = 5000;
    private static final int REQUEST_TIMEOUT_MS = 10000;

    private static ServerParams instance;

    /**
     * Written only by apply, at load and after a successful sync; getParam and getAllParams read
     * it without locks.
     */
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("ServerParamsThread"));
    private Context context;
    private RequestQueue queue;
    private Map<String, String> params;
    private volatile boolean syncEnabled;
    private volatile boolean debugEnabled;
    private volatile long syncIntervalMillis = DEFAULT_SYNC_INTERVAL_MS;
    private volatile long retryDelayMillis = DEFAULT_RETRY_DELAY_MS;

    static synchronized ServerParams getInstance() {
        if (instance == null) {
            instance = new ServerParams();
            // The context comes from UserApp.curApp(), so saved params load on first use, before
            // any init call. loadSaved returns quietly if that context is null.
            instance.context = UserApp.curApp();
            instance.loadSaved();
        }
        return instance;
    }

    static ServerParams initWithQueue(Context context, RequestQueue queue) {
        ServerParams sp = getInstance();
        // initWithQueue only stores the context and queue; it does not schedule any sync.
        sp.context = context;
        sp.queue = queue;
        return sp;
    }

    /** Syncs with the app's own request parameters. */
    ServerParams startSync() {
        HashMap<String, String> p = new HashMap<>();
        p.put("dbtId", DeviceIdUtil.getDbtId(context));
        p.put("pkg", context.getPackageName());
        p.put("chnl", UserAppHelper.getAppChannelStatic());
        p.put("appVer", UserAppHelper.getVersionName(context));
        p.put("debug", String.valueOf(BaseActivityHelper.getAppDebugStatic()));
        p.put("osVer", String.valueOf(android.os.Build.VERSION.SDK_INT));
        initWithParams(context, queue, p);
        return this;
    }

    void initWithParams(Context context, RequestQueue queue, HashMap<String, String> params) {
        this.context = context;
        this.queue = queue;
        this.params = params;
        // Each call schedules its own loop, and the loop keeps going because sync always schedules
        // its next run.
        executor.schedule(syncTask, 0, TimeUnit.MILLISECONDS);
    }

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
        }
    };

    private void sync() {
        // Starts at the retry delay, so any failure retries after retryDelayMillis. This covers a
        // timeout, a thrown exception or a non-zero code; only a code 0 reply switches it to the
        // sync interval.
        long next = retryDelayMillis;
        try {
            // The params map is turned into JSON with Gson and encrypted into the ENCODE_DATA
            // query value.
            String url = getBaseUrl() + QUERY_PATH + "?ENCODE_DATA=" + EncryptUtil.encryptParams(new Gson().toJson(params));
            RequestFuture<String> future = RequestFuture.newFuture();
            queue.add(new StringRequest(Request.Method.GET, url, future, future));
            // Blocks the scheduler thread for up to 10 seconds. A timeout throws into the catch,
            // so the next attempt waits retryDelayMillis.
            JSONObject reply = new JSONObject(future.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS));
            if (reply.optInt("code", -1) == 0) {
                JSONObject data = reply.getJSONObject("data");
                // The map is replaced before the preferences are written, so a failure after this
                // point still leaves the new values in memory for this run.
                apply(data.getJSONObject("params"));
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                        .putString(PARAMS_KEY, data.getJSONObject("params").toString()).apply();
                // The server gives seconds, and missing keys fall back to the defaults expressed
                // in seconds. For example, no syncInterval gives 1800 * 1000 = 1800000 ms, and
                // retryDelay 3 gives 3000 ms.
                syncIntervalMillis = data.optLong("syncInterval", DEFAULT_SYNC_INTERVAL_MS / 1000) * 1000;
                retryDelayMillis = data.optLong("retryDelay", DEFAULT_RETRY_DELAY_MS / 1000) * 1000;
                debugEnabled = data.optInt("debug", 0) == 1;
                // Set only here and never reset, so a later failed sync leaves it true.
                syncEnabled = true;
                next = syncIntervalMillis;
                UserAppHelper.LogD(TAG, "同步成功 params=" + values);
            } else {
                UserAppHelper.LogD(TAG, "同步失败 code=" + reply.opt("code"));
            }
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "同步失败 err:" + e);
        }
        // Rescheduling sits outside the try, so the loop continues after any exception.
        executor.schedule(syncTask, next, TimeUnit.MILLISECONDS);
    }

    private void loadSaved() {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        try {
            apply(new JSONObject(sp.getString(PARAMS_KEY, "{}")));
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "saved params unreadable: " + e);
        }
    }

    private void apply(JSONObject json) {
        // Keys missing from the new JSON are dropped. Numbers and nested objects are stored as
        // their string forms through optString.
        values.clear();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.optString(key));
        }
    }

    static String getParam(String key) {
        String value = getInstance().values.get(key);
        // An unknown key yields an empty string, never null.
        return value == null ? "" : value;
    }

    Map<String, String> getAllParams() {
        // Returns a copy, so callers can change it without touching the live map.
        return new HashMap<>(values);
    }

    long getSyncIntervalMillis() {
        return syncIntervalMillis;
    }

    long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    String getBaseUrl() {
        return HostHelper.resolveHost(DEFAULT_HOST);
    }

    /** True once the parameters were fetched in this run. */
    boolean isSyncEnabled() {
        return syncEnabled;
    }

    /** The server's debug switch for this app. */
    boolean isDebugEnabled() {
        return debugEnabled;
    }
}
