/*
 * Keeps app-set user properties as one JSON string in its own preferences, and uploads a profile
 * built from them. initialize must run before any property method or flush, because it sets the
 * preferences and providers those use; it also flushes at once when the flush condition asks. Each
 * property edit reads, changes and rewrites the whole stored object under the instance lock. flush
 * builds the payload on the calling thread, then posts the encode-and-send step to a single worker
 * thread, so uploads go out one at a time in call order.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.weltaria.common.newstatistic.utils.JsonUtils;
import com.weltaria.common.newstatistic.utils.NDLogger;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.utils.NamedThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user profile upload, NDStatisticsAgent's sibling: the super properties with the profile (the
 * provider's user info and the properties the app set) as "properties", Base64 JSON through the
 * RemoteService. It uploads at start when the flush condition says so, and on every flush.
 */
public class UserInfoAgent {
    private static final String TAG = "NDStatistic.UserInfoAgent";
    private static final String PREFS_NAME = "com.weltaria.ndstatistic.userinfo";
    private static final String KEY_PROPERTIES = "userProperties";

    public interface SuperPropertiesProvider {
        JSONObject getSuperProperties();
    }

    public interface UserInfoProvider {
        JSONObject getUserInfo();
    }

    public interface FlushCondition {
        boolean shouldFlush();

        void onFlushed();
    }

    private static UserInfoAgent instance;

    /**
     * A single thread means queued uploads run strictly one after another, never in parallel.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory("NDUserInfoThread"));
    private SharedPreferences prefs;
    private SuperPropertiesProvider superPropertiesProvider;
    private UserInfoProvider userInfoProvider;
    private FlushCondition flushCondition;
    private RemoteService remoteService;
    private volatile boolean enabled = true;
    private boolean debugMode;

    public static synchronized UserInfoAgent getInstance() {
        if (instance == null) {
            instance = new UserInfoAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void initialize(Context context, SuperPropertiesProvider superPropertiesProvider, UserInfoProvider userInfoProvider,
                           FlushCondition flushCondition, RemoteService remoteService) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.superPropertiesProvider = superPropertiesProvider;
        this.userInfoProvider = userInfoProvider;
        this.flushCondition = flushCondition;
        this.remoteService = remoteService;
        // The condition is asked only after every field is set, so a flush triggered here already
        // has its providers and remote service.
        if (flushCondition.shouldFlush()) {
            flush();
        }
    }

    private synchronized JSONObject properties() {
        try {
            // A missing key reads as an empty object. Unreadable stored JSON is also treated as
            // empty, so the next save replaces it.
            return new JSONObject(prefs.getString(KEY_PROPERTIES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void saveProperties(JSONObject props) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new string, so the next properties() call sees it.
        prefs.edit().putString(KEY_PROPERTIES, props.toString()).apply();
    }

    public synchronized void setUserProperty(String property, String value) {
        JSONObject props = properties();
        try {
            // On a JSONException the property is skipped, and the unchanged object is still saved.
            props.put(property, value);
        } catch (JSONException e) {
            NDLogger.e(TAG, "setUserProperty " + property + ": " + e);
        }
        saveProperties(props);
    }

    public synchronized void setUserInfo(JSONObject userInfo) {
        JSONObject props = properties();
        try {
            // Keys in userInfo overwrite stored properties of the same name; a null userInfo
            // leaves them all as they are.
            JsonUtils.mergeJSONObject(userInfo, props);
        } catch (JSONException e) {
            NDLogger.e(TAG, "setUserInfo: " + e);
        }
        saveProperties(props);
    }

    public synchronized void removeUserProperty(String property) {
        JSONObject props = properties();
        props.remove(property);
        saveProperties(props);
    }

    public synchronized void unsetUserInfo(JSONObject userInfo) {
        JSONObject props = properties();
        // Only the keys of userInfo matter here; its values are ignored.
        Iterator<String> keys = userInfo.keys();
        while (keys.hasNext()) {
            props.remove(keys.next());
        }
        saveProperties(props);
    }

    public synchronized void clearUserInfo() {
        saveProperties(new JSONObject());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void flush() {
        // When disabled or not yet initialized, nothing is built or sent and onFlushed is not
        // called.
        if (!enabled || remoteService == null) {
            NDLogger.i(TAG, "user info upload off");
            return;
        }
        final JSONObject payload = new JSONObject();
        try {
            // Super properties go at the top level of the payload. Inside the profile, stored
            // properties are merged after the provider's info, so a stored key wins: provider
            // {lv:3} and stored {lv:"5"} give properties {lv:"5"}.
            JsonUtils.mergeJSONObject(superPropertiesProvider.getSuperProperties(), payload);
            JSONObject profile = new JSONObject();
            JsonUtils.mergeJSONObject(userInfoProvider.getUserInfo(), profile);
            JsonUtils.mergeJSONObject(properties(), profile);
            payload.put("properties", profile);
        } catch (JSONException e) {
            NDLogger.e(TAG, "user info not built: " + e);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The JSON is encoded as UTF-8 and then as one unwrapped Base64 line before being
                // handed to the RemoteService.
                String b64 = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                try {
                    remoteService.performRequest(NDConfig.getUserInfoUrl(), b64, false, null);
                    // onFlushed runs only after performRequest returns normally. A thrown
                    // exception skips it, so the condition is not told of a failed upload.
                    flushCondition.onFlushed();
                    if (debugMode) {
                        NDLogger.i(TAG, "user info uploaded: " + payload);
                    }
                } catch (Exception e) {
                    NDLogger.e(TAG, "user info upload failed: " + e);
                }
            }
        });
    }
}
