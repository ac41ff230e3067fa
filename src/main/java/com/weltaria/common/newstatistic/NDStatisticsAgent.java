/*
 * Front for the analytics SDK, kept as a process-wide singleton. Callers first call initialize or
 * initializeSdk, which configures NDConfig once and builds the SDK with a send policy that reads
 * this agent's providers and cached values on each query. Every other public call checks that the
 * SDK exists; if not, it logs an error or does nothing. The setters for providers, bulk size and
 * interval can be called at any time, because the policy reads these fields lazily. setDebugMode
 * takes effect only when it is called before the SDK is created.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;

import com.weltaria.common.newstatistic.utils.NDLogger;
import com.weltaria.common.newstatistic.utils.RemoteService;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NDStatisticsAgent {
    private static final String TAG = "NDStatistic.NDStatisticsAgent";

    /**
     * Created lazily by getInstance under a class-level lock, with a second null check so that two
     * racing callers still create a single agent.
     */
    private static NDStatisticsAgent instance;

    private NDAnalyticsSDK sdk;
    private boolean debugMode = false;
    private BulkSizeProvider bulkSizeProvider;
    private IntervalProvider intervalProvider;
    private DurationProvider durationProvider;
    private SuperPropertiesProvider superPropertiesProvider;

    /**
     * Last value used or set by hand. The send policy falls back to these when no provider is set,
     * and uses them to log only when the value changes.
     */
    private Integer lastSendInterval;
    private Integer lastBulkSize;

    public static NDStatisticsAgent getInstance() {
        if (instance == null) {
            synchronized (NDStatisticsAgent.class) {
                if (instance == null) {
                    instance = new NDStatisticsAgent();
                }
            }
        }

        return instance;
    }

    public interface DurationProvider {
        long getDuration();
    }

    public interface BulkSizeProvider {
        int getBulkSize();
    }

    public interface SuperPropertiesProvider {
        JSONObject getSuperProperties();
    }

    public interface IntervalProvider {
        int getInterval();
    }

    /**
     * Delegates pausing to NDConfig. It does nothing when NDConfig.getInstance returns null.
     */
    public void pause(Context context) {
        NDConfig config = NDConfig.getInstance(context);
        if (config != null) {
            config.pause();
        }
    }

    /**
     * Resumes the config before building the SDK, so that a call after pause() restarts sending
     * and also triggers the one-time SDK setup.
     */
    public void initialize(Context context, SuperPropertiesProvider provider, RemoteService remoteService) {
        NDConfig config = NDConfig.getInstance(context);
        if (config != null) {
            config.resume();
        }
        initializeSdk(context, provider, remoteService);
    }

    /**
     * The provider is replaced on every call, even when the SDK already exists. The config setup
     * and SDK creation below run only on the first successful call.
     */
    public void initializeSdk(Context context, SuperPropertiesProvider provider, RemoteService remoteService) {
        setSuperPropertiesProvider(provider);
        if (sdk == null) {
            NDConfig config = NDConfig.getInstance(context);
            if (config == null) {
                NDLogger.e(TAG, "NDConfig initialized fail");
                return;
            }
            // The default time zone is fixed to Asia/Shanghai and does not depend on the device
            // setting.
            config.setDefaultTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            config.setMode(NDConfig.ModeEnum.NORMAL);
            config.setDebugMode(debugMode);

            // The policy is an anonymous class that reads the agent's fields on every call, so
            // providers or manual values set later change the behaviour without rebuilding the
            // SDK.
            sdk = NDAnalyticsSDK.getInstance(config, remoteService, new NDAnalyticsSDK.SendPolicy() {
                //提供者优先，其次手动设置的值
                @Override
                public int getInterval() {
                    // Trace: with no provider and no manual value this returns 60000. After
                    // setSendInterval(30000) it returns 30000. If a provider returning 45000 is
                    // set later, that value wins and overwrites lastSendInterval, which discards
                    // the manual 30000.
                    int interval = 60000;
                    if (intervalProvider == null) {
                        if (lastSendInterval == null) {
                            interval = 60000;
                        } else {
                            interval = lastSendInterval;
                        }
                    } else {
                        interval = intervalProvider.getInterval();
                    }
                    // Logs only the first value and later changes, so repeated queries with the
                    // same interval produce no log lines.
                    if (lastSendInterval == null || lastSendInterval != interval) {
                        NDLogger.i(TAG, "Current Send Server Interval Time is == " + interval + "(ms)");
                        lastSendInterval = interval;
                    }

                    return interval;
                }

                @Override
                public int getBulkSize() {
                    // Uses the same order as getInterval: a provider first, then the last manual
                    // or seen value, then 20 as the default. The result is cached in lastBulkSize.
                    int bulkSize = 20;
                    if (bulkSizeProvider == null) {
                        if (lastBulkSize == null) {
                            bulkSize = 20;
                        } else {
                            bulkSize = lastBulkSize;
                        }
                    } else {
                        bulkSize = bulkSizeProvider.getBulkSize();
                    }
                    if (lastBulkSize == null || lastBulkSize != bulkSize) {
                        NDLogger.i(TAG, "Current Send Server Bulk Size is == " + bulkSize);
                        lastBulkSize = bulkSize;
                    }
                    return bulkSize;
                }
            });

            sdk.start();
        } else {
            NDLogger.e(TAG, "已经初始化SDK，请勿重复调用");
        }
    }

    public void onEvent(String event) {
        if (sdk != null) {
            sdk.onEvent(event);
        }
    }

    /**
     * 发送事件
     */
    public void track(String event, JSONObject properties) {
        // Every track variant funnels into trackWithDurationFlag or trackWithDurationAtFlag. The
        // only differences are a null duration, a null timestamp and a false real-time flag.
        trackWithDurationFlag(event, properties, null, false);
    }

    /**
     * 发送事件
     */
    public void trackWithDuration(String event, JSONObject properties, Long duration) {
        trackWithDurationFlag(event, properties, duration, false);
    }

    /**
     * 发送事件
     */
    public void trackWithFlag(String event, JSONObject properties, boolean isNowRealTime) {
        trackWithDurationFlag(event, properties, null, isNowRealTime);
    }

    /**
     * 发送事件
     */
    public void trackWithDurationFlag(String event, JSONObject properties, Long duration, boolean isNowRealTime) {
        if (sdk != null) {
            // The duration is written into the caller's own JSONObject as "_duration". With null
            // properties the duration is dropped and not sent.
            if (properties != null && duration != null) {
                try {
                    properties.put("_duration", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sdk.track(event, properties, isNowRealTime);
        } else {
            NDLogger.e(TAG, "请勿在初始化之前调用此方法");
        }
    }

    /**
     * 发送指定时间的事件
     */
    public void trackAt(String event, JSONObject properties, Date createdAt) {
        trackWithDurationAtFlag(event, properties, null, createdAt, false);
    }

    /**
     * 发送指定时间的事件
     */
    public void trackWithDurationAt(String event, JSONObject properties, Long duration, Date createdAt) {
        trackWithDurationAtFlag(event, properties, duration, createdAt, false);
    }

    /**
     * 发送指定时间的事件
     */
    public void trackWithDurationAtFlag(String event, JSONObject properties, Long duration, Date createdAt, boolean isNowRealTime) {
        // Same as trackWithDurationFlag, but it passes createdAt so the SDK records the event at
        // that time instead of the time of the call.
        if (sdk != null) {
            if (properties != null && duration != null) {
                try {
                    properties.put("_duration", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sdk.track(event, properties, createdAt, isNowRealTime);
        } else {
            NDLogger.e(TAG, "请勿在初始化之前调用此方法");
        }
    }

    public void setBulkSizeProvider(BulkSizeProvider provider) {
        bulkSizeProvider = provider;
    }

    public void setIntervalProvider(IntervalProvider provider) {
        intervalProvider = provider;
    }

    public void setDurationProvider(DurationProvider provider) {
        durationProvider = provider;
    }

    /**
     * Returns 0 when no DurationProvider is set. It is package-private, for use by the SDK
     * classes.
     */
    long getDuration() {
        return durationProvider != null ? durationProvider.getDuration() : 0L;
    }

    /**
     * The value is used by the send policy only while no BulkSizeProvider is set.
     */
    public void setBulkSize(Integer bulkSize) {
        NDLogger.i(TAG, "Manual set Current Send Server bulk size is == " + bulkSize);
        lastBulkSize = bulkSize;
    }

    public void setSendInterval(Integer interval) {
        NDLogger.i(TAG, "Manual set Current Send Server interval time is == " + interval);
        lastSendInterval = interval;
    }

    /**
     * The value is applied to the config only inside initializeSdk's first run, so setting it
     * afterwards has no effect.
     */
    public NDStatisticsAgent setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    /**
     * Returns null when no provider has been set, which is the case before initializeSdk.
     */
    JSONObject getSuperProperties() {
        return superPropertiesProvider != null ? superPropertiesProvider.getSuperProperties() : null;
    }

    void setSuperPropertiesProvider(SuperPropertiesProvider provider) {
        superPropertiesProvider = provider;
    }

    /**
     * The SDK's boolean result tells the two outcomes apart: false is logged as the same token
     * already being stored.
     */
    public void updateFirebaseToken(String token) {
        if (sdk != null) {
            if (sdk.updateFirebaseToken(token)) {
                NDLogger.d(TAG, "更新Firebase token 成功");
            } else {
                NDLogger.d(TAG, "更新Firebase token 失败，已存在相同token");
            }

        } else {
            NDLogger.e(TAG, "请勿在初始化之前调用此方法");
        }
    }

    public void setPushToken(String pushToken) {
        if (sdk != null) {
            sdk.setPushToken(pushToken);
        } else {
            NDLogger.e(TAG, "请勿在初始化之前调用此方法");
        }
    }

    /**
     * Unlike setPushToken, this silently ignores the call when the SDK is not yet created.
     */
    public void setUserId(String userId) {
        if (sdk != null) {
            sdk.setUserId(userId);
        }
    }

    public void flush() {
        if (sdk != null) {
            sdk.flush();
        }
    }
}
