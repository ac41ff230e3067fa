/*
 * Sends DBT statistics through StatisticManager and BaseActivityHelper and logs each report. Ad
 * clicks and time levels go out under fixed event names. Next-day start uses SharedPreferences so
 * that each day count is reported only once.
 */
package com.tallara.common.statistic;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.statistic.StatisticManager;
import com.weltaria.common.utils.DayHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.ValueUtil;

import java.util.Locale;

public class DbtStatisticHelper {

    private static final String LOG_TAG = "DBT-DBTStatisticHelper";

    public static void reportAdClick(String str) {
        log("上报广告点击事件："+str);
        StatisticManager.trackEvent("af_ad_click",str);
    }

    public static void reportAdLevel(Context context, String str,int count) {
        // For example, "banner" with a count of 2 becomes "banner_2".
        str = str+"_" +count;
        log("上报广告点击事件集："+str);
        StatisticManager.trackEvent("af_ad_level_achieved",str);
    }

    public static void reportNextDayStart(Context context) {
        int day = DayHelper.getInstance().getDayCount(context);
        // The key includes the day count, so every day number keeps its own reported flag.
        String key = String.format(Locale.ENGLISH,"dbt_user_%d_day_start_key",day);
        // The flag is stored as the string "true" or "false", and a missing key reads as "false".
        boolean reported = ValueUtil.toBoolean(SharedPreferencesUtil.getInstance().getString(context,key,String.valueOf(false)));
        if(!reported) {
            BaseActivityHelper.onEvent("user_days",String.format(Locale.ENGLISH,"day_%d_start",day));
            // The flag is written after the event is sent, so if onEvent throws, the day stays
            // unmarked and a later call tries again.
            SharedPreferencesUtil.getInstance().setString(context,key,String.valueOf(true));
            log(String.format(Locale.ENGLISH,"Dobest事件统计上报%d日留存",day));
        } else {
            log(String.format(Locale.ENGLISH,"%d日留存已经上报",day));
        }

    }

    public static void reportTimeLevel(int i) {
        log("上报给DBT服务器时长累计事件："+i);
        StatisticManager.trackEvent("af_level_achieved","time_level_" + i);
    }


    protected static void log(String msg) {
        DebugLog.log(LOG_TAG, msg);
    }
}
