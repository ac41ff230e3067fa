/*
 * Queues event JSON objects in memory and posts them in batches through a Volley queue. init must
 * run first: until then the static on* methods log and drop each event they build. add stamps the
 * time and appends the event under the pending lock. send takes the whole list out under that
 * lock, then builds and posts the body on the thread pool. On a network error, or a reply whose
 * code is not 0, the batch is put back at the front, so it goes out ahead of newer events next
 * time.
 */
package com.weltaria.common.statistic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.EncryptUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The in-house event reporter: events are kept and sent in one form post
 * (ENCODE_DATA = the encrypted {app, events} JSON, sign) when BULK_SIZE of them are waiting or the
 * app goes to the background. A failed or refused post (code not 0) keeps them for the next one.
 */
public class StatisticReporter {
    private static final String TAG = "DBT-StatisticReporter";
    private static final String DEFAULT_HOST = "https://stat.example";
    private static final String EVENT_PATH = "/StatServer/event/report.do";
    private static final int BULK_SIZE = 20;

    /**
     * Each init call replaces it, and events still pending in the old instance stay with that old
     * instance.
     */
    private static StatisticReporter instance;

    private final Context context;
    private final RequestQueue queue;
    private final ExecutorService threadPool;
    private final String path;
    /**
     * Guarded by its own monitor, because callers, the pool thread and Volley's response callbacks
     * all touch it.
     */
    private final List<JSONObject> pending = new ArrayList<>();

    protected StatisticReporter(Context context, RequestQueue queue, ExecutorService threadPool, String path) {
        this.context = context.getApplicationContext();
        this.queue = queue;
        this.threadPool = threadPool;
        this.path = path;
    }

    public static void init(Context context, RequestQueue queue, ExecutorService threadPool) {
        instance = new StatisticReporter(context, queue, threadPool, EVENT_PATH);
    }

    public static StatisticReporter getInstance() {
        return instance;
    }

    public static void onEvent(String eventId) {
        report(eventId, null, 1, 0);
    }

    public static void onEventLabel(String eventId, String label) {
        report(eventId, label, 1, 0);
    }

    public static void onEventCount(String eventId, int count) {
        report(eventId, null, count, 0);
    }

    public static void onEventLabelCount(String eventId, String label, int count) {
        report(eventId, label, count, 0);
    }

    public static void onEventDuration(String eventId, long ms) {
        report(eventId, null, 1, ms);
    }

    public static void onEventLabelDuration(String eventId, String label, int count, int ms) {
        report(eventId, label, count, ms);
    }

    private static void report(String eventId, String label, int count, long duration) {
        if (instance == null) {
            UserApp.LogD(TAG, "not initialised, drop " + eventId);
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("id", eventId);
            // Passing a null label to JSONObject.put removes the key, so an unlabeled event
            // carries no label field.
            event.put("label", label);
            event.put("count", count);
            event.put("duration", duration);
        } catch (JSONException e) {
            return;
        }
        instance.add(event);
    }

    /** Keeps an event; sends when enough are waiting. */
    public void add(JSONObject event) {
        int size;
        synchronized (pending) {
            try {
                // The timestamp records when the event was queued, not when it is sent.
                event.put("time", System.currentTimeMillis());
            } catch (JSONException e) {
                return;
            }
            pending.add(event);
            size = pending.size();
        }
        // The size is read inside the lock but send is called outside it. send takes the lock
        // again and does nothing if another caller has already emptied the list.
        if (size >= BULK_SIZE) {
            send();
        }
    }

    public void onEnterBackground() {
        send();
    }

    private void send() {
        final List<JSONObject> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copying and then clearing gives this batch to one send only; events added meanwhile
            // wait for a later send.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String data;
                try {
                    JSONObject body = new JSONObject();
                    body.put("pkg", context.getPackageName());
                    body.put("appVer", UserAppHelper.getVersionName(context));
                    body.put("chnl", UserAppHelper.getAppChannelStatic());
                    body.put("devId", DeviceIdUtil.getDeviceId(context));
                    body.put("events", new JSONArray(batch));
                    data = body.toString();
                } catch (JSONException e) {
                    return;
                }
                final Response.ErrorListener keep = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UserApp.LogD(TAG, "send failed, kept " + batch.size() + " events: " + error);
                        synchronized (pending) {
                            // Inserting at index 0 keeps older events ahead of new ones. A
                            // returned batch is sent again only by a later send, triggered by a
                            // full bulk or the next background.
                            pending.addAll(0, batch);
                        }
                    }
                };
                StringRequest request = new StringRequest(Request.Method.POST, HostHelper.resolveHost(DEFAULT_HOST) + path,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                int code;
                                try {
                                    // A reply that is not JSON counts as code -1 and is treated as
                                    // a refusal.
                                    code = new JSONObject(response).optInt("code", -1);
                                } catch (JSONException e) {
                                    code = -1;
                                }
                                if (code == 0) {
                                    UserApp.LogD(TAG, "sent " + batch.size() + " events");
                                } else {
                                    keep.onErrorResponse(new VolleyError("refused: " + response));
                                }
                            }
                        }, keep) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("ENCODE_DATA", EncryptUtil.encode(data));
                        try {
                            params.put("sign", EncryptUtil.sign(data));
                        } catch (Exception e) {
                            UserApp.LogD(TAG, "no sign: " + e);
                        }
                        return params;
                    }
                };
                queue.add(request);
            }
        });
    }
}
