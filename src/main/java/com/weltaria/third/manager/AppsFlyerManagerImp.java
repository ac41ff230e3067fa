/*
 * Starts the AppsFlyer SDK with the dev key from SwitchConfig and stores the attribution it
 * reports, plus the device's AppsFlyer id, in shared preferences under UserAppHelper's keys. It
 * then forwards the game's events to AppsFlyer's trackEvent. initSDK must run first, because it
 * sets the context that keep and onEventOnLineTimeNum use. Revenue is sent as a purchase event,
 * and the next-day event is guarded by a stored flag.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DayHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer attribution and events. The dev key is the setting AppsFlyerDevKey; the attribution
 * that arrives is kept for the statistics (UserAppHelper.getAppsflyer*).
 */
@Keep
public class AppsFlyerManagerImp implements com.weltaria.common.managers.AppsFlyerManager {

    private static final String TAG = "DBT-AppsFlyerManager";

    /**
     * The application from initSDK; null until then.
     */
    private Context context;

    @Override
    public void initSDK(Application app, boolean isDebug) {
        context = app;
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.setDebugLog(isDebug);
        // The dev key is the AppsFlyerDevKey setting, falling back to the default given here when
        // that setting is not set.
        af.init(SwitchConfig.getConfigValue("AppsFlyerDevKey", null, ""), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // Only the media source, campaign and ad-set id are kept; a missing key gives
                // null, which keep skips, so a value stored earlier stays.
                keep(UserAppHelper.AF_MEDIA, data.get("media_source"));
                keep(UserAppHelper.AF_CAMPAIGN, data.get("campaign"));
                keep(UserAppHelper.AF_SETID, data.get("af_adset_id"));
            }

            @Override
            public void onConversionDataFail(String error) {
                DebugLog.log(TAG, "conversion data failed: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
                DebugLog.log(TAG, "attribution failed: " + error);
            }
        }, app);
        // Tracking starts right after init, and the AppsFlyer UID is stored at once without
        // waiting for attribution.
        af.startTracking(app);
        keep(UserAppHelper.AF_ID, af.getAppsFlyerUID(app));
    }

    private void keep(String key, Object value) {
        // Null values are dropped; any other value is stored by its toString.
        if (value != null) {
            SharedPreferencesUtil.getInstance().setString(context, key, value.toString());
        }
    }

    /** The next-day retention event: once, at the first start on the day after install. */
    @Override
    public void onEventNextDayStart(Context ctx) {
        String key = "af_next_day_start_key";
        // Fires only when DayHelper counts day 1 and the flag is not set yet; the flag is written
        // after the event, so later starts do not send it again.
        if (DayHelper.getInstance().getDayCount(ctx) == 1 && !SharedPreferencesUtil.getInstance().getBoolean(ctx, key, false)) {
            onEvent(ctx, "next_day_start");
            SharedPreferencesUtil.getInstance().setBoolean(ctx, key, true);
        }
    }

    @Override
    public void onEvent(Context ctx, String eventName) {
        onEvent(ctx, eventName, new HashMap<String, Object>());
    }

    @Override
    public void onEvent(Context ctx, String eventName, Map<String, Object> params) {
        DebugLog.log(TAG, "logEvent " + eventName + " " + params);
        AppsFlyerLib.getInstance().trackEvent(ctx, eventName, params);
    }

    @Override
    public void onEventRevenue(Context ctx, Float amount, String contentType, String contentId, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put(AFInAppEventParameterName.REVENUE, amount);
        params.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        params.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        params.put(AFInAppEventParameterName.CURRENCY, currency);
        // Amount, content type, content id and currency go under AppsFlyer's standard parameter
        // names in a purchase event.
        onEvent(ctx, AFInAppEventType.PURCHASE, params);
    }

    @Override
    public void onEventOnLineTime(Long liveTime, int tick) {
        // This only logs; nothing reaches AppsFlyer.
        DebugLog.log(TAG, "online time " + liveTime + " s");
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        // Level 3, for example, sends the event time_level_3, using the context from initSDK.
        onEvent(context, "time_level_" + level);
    }
}
