/*
 * Collects analytics events in an in-memory queue and sends them from one scheduled worker thread,
 * so ticks, flushes and retries never overlap. Callers get the single instance with getInstance
 * and call start to begin the periodic tick. They can then track events from any thread: track
 * builds the event JSON on the caller's thread, and only the queue is shared, under its own lock.
 * Interval, bulk size, super properties and the push token are kept through
 * config.getPreferences(). The config's pause flag is set when an upload finds the queue empty and
 * cleared by each new event, so ticks skip uploads while nothing is waiting.
 */
package com.weltaria.common.newstatistic;

import android.util.Base64;

import com.weltaria.common.newstatistic.preferences.EnableFlagStorage;
import com.weltaria.common.newstatistic.preferences.FirebaseTokenStorage;
import com.weltaria.common.newstatistic.preferences.FlushBulkSizeStorage;
import com.weltaria.common.newstatistic.preferences.FlushIntervalStorage;
import com.weltaria.common.newstatistic.preferences.SuperPropertiesStorage;
import com.weltaria.common.newstatistic.preferences.UninstallTokenFlagStorage;
import com.weltaria.common.newstatistic.utils.JsonUtils;
import com.weltaria.common.newstatistic.utils.NDLogger;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.utils.NamedThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The ND statistics queue. Tracked events (with the agent's and the stored super properties) are
 * uploaded as one Base64 JSON array through the RemoteService: when the bulk size is reached, on
 * each interval, on flush, or at once for real-time events. A failed upload keeps the batch and
 * tries again after the agent's retry delay.
 */
public class NDAnalyticsSDK {
    private static final String TAG = "NDStatistic.NDAnalyticsSDK";

    /**
     * Supplies the upload interval in milliseconds and the bulk size. Both are read again on every
     * tick and every event, so a changed value takes effect without a restart.
     */
    public interface SendPolicy {
        int getInterval();

        int getBulkSize();
    }

    private static NDAnalyticsSDK instance;

    private final NDConfig config;
    private final RemoteService remoteService;
    private final SendPolicy policy;
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * One thread runs every tick, flush and retry, so upload never runs alongside itself and
     * retryPending needs no lock.
     */
    private final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NDStatisticsThread"));
    private final EnableFlagStorage enableFlag;
    private final FlushIntervalStorage flushInterval;
    private final FlushBulkSizeStorage flushBulkSize;
    private final SuperPropertiesStorage superProperties;
    private final FirebaseTokenStorage firebaseToken;
    private final UninstallTokenFlagStorage tokenReported;
    /**
     * Set while a retry is scheduled, so repeated failures before the retry runs add only one
     * retry task.
     */
    private boolean retryPending;

    private NDAnalyticsSDK(NDConfig config, RemoteService remoteService, SendPolicy policy) {
        this.config = config;
        this.remoteService = remoteService;
        this.policy = policy;
        enableFlag = new EnableFlagStorage(config.getPreferences());
        // 60000 ms and 20 events are the values used until a policy value has been stored.
        flushInterval = new FlushIntervalStorage(config.getPreferences(), 60000);
        flushBulkSize = new FlushBulkSizeStorage(config.getPreferences(), 20);
        superProperties = new SuperPropertiesStorage(config.getPreferences());
        firebaseToken = new FirebaseTokenStorage(config.getPreferences());
        tokenReported = new UninstallTokenFlagStorage(config.getPreferences());
    }

    /**
     * Only the first call's arguments are used; later calls ignore theirs and return the same
     * instance.
     */
    public static synchronized NDAnalyticsSDK getInstance(NDConfig config, RemoteService remoteService, SendPolicy policy) {
        if (instance == null) {
            instance = new NDAnalyticsSDK(config, remoteService, policy);
        }
        return instance;
    }

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    /** Starts the periodic upload, at the interval last used until the policy answers. */
    public void start() {
        // The first tick waits for the stored interval, which is 60000 ms on a fresh install,
        // because the policy is only asked inside tick.
        worker.schedule(tickTask, flushInterval.get(), TimeUnit.MILLISECONDS);
    }

    private void tick() {
        int interval = policy.getInterval();
        flushInterval.set(interval);
        // A paused config means the last upload found the queue empty and no event has arrived
        // since, so the request is skipped.
        if (!config.isPaused()) {
            upload();
        }
        // Rescheduled after the upload has finished, so the next wait starts from now and slow
        // uploads never stack ticks.
        worker.schedule(tickTask, interval, TimeUnit.MILLISECONDS);
    }

    public void onEvent(String event) {
        track(event, null, false);
    }

    public void track(String event, JSONObject properties, boolean isNowRealTime) {
        track(event, properties, new Date(), isNowRealTime);
    }

    public void track(String event, JSONObject properties, Date time, boolean isNowRealTime) {
        // Dropped events are never queued, so they are not sent later if statistics are enabled
        // again.
        if (!enableFlag.get()) {
            NDLogger.i(TAG, "statistics disabled, drop " + event);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject props = new JSONObject();
            // props gathers, in order, the agent's super properties, the stored ones, the push
            // token while it is unreported, and last the event's own properties.
            JsonUtils.mergeJSONObject(NDStatisticsAgent.getInstance().getSuperProperties(), props);
            JsonUtils.mergeJSONObject(superProperties.get(), props);
            // The token is attached to every event until a successful upload sets tokenReported; a
            // new token from updateFirebaseToken starts this again.
            if (!Boolean.TRUE.equals(tokenReported.get()) && firebaseToken.get() != null) {
                props.put("_fcm_token", firebaseToken.get());
            }
            JsonUtils.mergeJSONObject(properties, props);
            // A new formatter per event because SimpleDateFormat is not thread-safe and track runs
            // on the callers' threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            sdf.setTimeZone(config.getDefaultTimeZone());
            data.put("event", event);
            data.put("time", sdf.format(time));
            data.put("properties", props);
        } catch (JSONException e) {
            NDLogger.e(TAG, "event " + event + " not built: " + e);
            return;
        }
        int size;
        // size is read inside the same lock as the add, so it counts this event even while other
        // threads are tracking.
        synchronized (queue) {
            queue.add(data);
            size = queue.size();
        }
        // Clearing the pause makes the next tick upload this event.
        config.resume();
        int bulkSize = policy.getBulkSize();
        flushBulkSize.set(bulkSize);
        NDLogger.i(TAG, "queued " + event + " (" + size + "/" + bulkSize + ")");
        // Flushes at once for real-time events, in debug mode, or when the queue is full: with a
        // bulk size of 20, the 20th queued event triggers an upload.
        if (isNowRealTime || config.getMode() == NDConfig.ModeEnum.DEBUG || size >= bulkSize) {
            flush();
        }
    }

    public void flush() {
        worker.execute(uploadTask);
    }

    private void upload() {
        List<JSONObject> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                config.pause();
                return;
            }
            // A copy is sent, so events tracked during the request stay in the queue.
            batch = new ArrayList<>(queue);
        }
        // Two events become a JSON array of two objects, encoded as UTF-8 and then Base64 on a
        // single line, since NO_WRAP adds no line breaks.
        String b64 = Base64.encodeToString(new JSONArray(batch).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        try {
            remoteService.performRequest(NDConfig.getEventUrl(), b64, false, null);
            synchronized (queue) {
                // JSONObject does not override equals, so removeAll drops exactly the sent objects
                // and keeps events added during the request.
                queue.removeAll(batch);
            }
            if (firebaseToken.get() != null) {
                tokenReported.set(true);
            }
            NDLogger.i(TAG, "uploaded " + batch.size() + " events");
        } catch (Exception e) {
            // On failure the batch stays in the queue; the delay comes from the agent.
            long delay = NDStatisticsAgent.getInstance().getDuration();
            NDLogger.e(TAG, "upload failed, " + batch.size() + " events kept, retry in " + delay + " ms: " + e);
            // Only one retry is pending at a time; later failures just leave their events queued,
            // and the retry sends everything queued by then.
            if (!retryPending) {
                retryPending = true;
                worker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        retryPending = false;
                        upload();
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** False when the same token is stored already. */
    public boolean updateFirebaseToken(String token) {
        // A null or unchanged token returns false and leaves tokenReported untouched, so a token
        // that was already sent is not attached again.
        if (token == null || token.equals(firebaseToken.get())) {
            return false;
        }
        firebaseToken.set(token);
        tokenReported.set(false);
        return true;
    }

    public void setPushToken(String pushToken) {
        putSuperProperty("_push_token", pushToken);
    }

    public void setUserId(String userId) {
        putSuperProperty("_user_id", userId);
    }

    /**
     * Reads the stored object, adds or replaces the key and stores it back; from the next tracked
     * event on it is merged into every event. A null value removes the key, as JSONObject.put
     * does.
     */
    private void putSuperProperty(String key, String value) {
        JSONObject props = superProperties.get();
        try {
            props.put(key, value);
        } catch (JSONException e) {
            NDLogger.e(TAG, "super property " + key + ": " + e);
        }
        superProperties.set(props);
    }
}
