/*
 * Counts today's ad events per ad type, platform and event in SharedPreferences. setNumCount adds
 * one to a count, and canReqMaxNum compares the counts with a platform's daily limits. Every
 * access first checks the stored day, so all counts restart on the first access of a new day.
 */
package com.jh.debuglog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.config.AdPlatConfig;
import com.weltaria.common.UserApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's counts of ad events ("adType_platId_event", event 0 request, 1 success, 2 show, 3 click),
 * checked against a platform's daily limits "request,success,show,click" (0 is no limit).
 */
public class NumLimitManager {

    private static final String PREFS = "DBTAdNumLimit";
    private static final String KEY_DAY = "day";

    private static final NumLimitManager instance = new NumLimitManager();

    public static NumLimitManager getInstance() {
        return instance;
    }

    /**
     * If the stored "yyyyMMdd" day differs from today's, all counts are cleared and today is
     * stored, so a count never carries over from one day to the next.
     */
    private SharedPreferences prefs() {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        if (!today.equals(sp.getString(KEY_DAY, null))) {
            sp.edit().clear().putString(KEY_DAY, today).apply();
        }
        return sp;
    }

    public synchronized void setNumCount(String key) {
        SharedPreferences sp = prefs();
        // A key never counted reads as 0, so its first event stores 1.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public synchronized int getNumCount(String key) {
        return prefs().getInt(key, 0);
    }

    /** False once today's count of an event reached the platform's limit of it. */
    public boolean canReqMaxNum(AdPlatConfig config, int adType) {
        // An empty limit string means no limits.
        if (TextUtils.isEmpty(config.timesLimit)) {
            return true;
        }
        String[] limits = config.timesLimit.split(",");
        for (int event = 0; event < limits.length; event++) {
            int limit;
            try {
                limit = Integer.parseInt(limits[event].trim());
            } catch (NumberFormatException e) {
                // An entry that is not a number limits nothing and is skipped.
                continue;
            }
            // For example, timesLimit "0,5,0,0" with adType 1 and platId 521 refuses once
            // "1_521_1" (successes) reaches 5. Zeros never refuse.
            if (limit > 0 && getNumCount(adType + "_" + config.platId + "_" + event) >= limit) {
                DebugLog.LogDByDebug("platform " + config.platId + " reached its daily limit of event " + event);
                return false;
            }
        }
        return true;
    }
}
