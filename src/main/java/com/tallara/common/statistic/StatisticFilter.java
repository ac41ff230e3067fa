/*
 * Acts as a process-wide singleton that decides whether statistic events should be reported and
 * tracks the current game, mode and level. handleEvent filters UI and element events by comparing
 * a persisted per-user ratio against an online config value. It counts start events per game, mode
 * or level key in the "GAME_PARAM" preferences, writes that count into the event params as
 * total_count, and updates the current context. It also remembers the last event that is in none
 * of the known lists. buildParams turns the current context back into event params.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.utils.StatisticUtils;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 上报事件过滤器
 */
public class StatisticFilter {
    private static final String LOG_TAG = "DBT-StatisticFilter";
    private static Object LOCK = new Object();
    private static StatisticFilter instance;
    /**
     * A value of 0 means the ratio has not yet been loaded or generated.
     */
    private int ratio = 0;

    public static StatisticFilter getInstance() {
        if(instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    private String gameName;
    private String modeName;
    private int level;
    private String eventName;
    private HashMap<String, Object> eventParams;

    public String getEventName() {
        return eventName;
    }

    public HashMap<String, Object> getEventParams() {
        return eventParams;
    }

    /**
     * These four lists only decide which events recordEvent skips. They do not affect filtering.
     */
    private final List<String> GAMING_EVENTS = Arrays.asList(
            "gaming",
            "mode_gaming",
            "level_gaming",
            "app_run",
            "ui_open",
            "ui_close",
            "element_use",
            "game_background"
    );

    private final List<String> PAY_EVENTS = Arrays.asList(
            "pay_show",
            "pay_click",
            "pay_success",
            "pay_fail",
            "resume_request",
            "resume_success",
            "subscriptions_cancel",
            "subscriptions_over",
            "subscriptions_renew"
    );

    private final List<String> AD_EVENTS = Arrays.asList(
            "dbt_ad_request",
            "dbt_ad_success",
            "dbt_ad_showTimeOut",
            "ad_success_duration",
            "dbt_ad_ApiAutoJumpTrack",
            "inters_show_level",
            "inters_click_level",
            "video_click_level",
            "Insertads_all",
            "Insertads_select",
            "Insertads_show",
            "Insertads_nonet",
            "Insertads_nonet_permission",
            "stay_ad",
            "stay_ads_show",
            "stay_ads_click",
            "stay_ads_destory",
            "stay_receiver",
            "stay_service",
            "staty_activity",
            "stay_permission"
    );

    private final List<String> APP_EVENTS = Arrays.asList(
            "app_open",
            "start_act",
            "game_act",
            "app_home",
            "app_run_level",
            "app_close",
            "app_foreground",
            "app_background",
            "start_act_exception",
            "dbt_performance",
            "app_permisssion_agree",
            "get_config",
            "ads_revenue",
            "ads_user_value"
    );

    /**
     * 记录不在以上事件列表中的事件
     */
    private void recordEvent(String key, HashMap<String, Object> params) {
        // Only the most recent unlisted event is kept. The caller's map object itself is stored,
        // so later changes to it show through getEventParams.
        if(!GAMING_EVENTS.contains(key) && !PAY_EVENTS.contains(key) && !AD_EVENTS.contains(key) && !APP_EVENTS.contains(key)) {
            this.eventName = key;
            this.eventParams = params;
        }

    }

    /**
     * 对需要上报的事件过滤处理
     */
    public boolean handleEvent(String key, HashMap<String, Object> params, int... targets) {
        // UI和元素事件按用户比例过滤
        if (key.equals("ui_open")
                ||key.equals("ui_close")
                ||key.equals("element_use")
        ) {
            // UI and element events return here, so they are never counted or recorded.
            return isUiAllowed();
        }

        // Both keys read the per-game counter, but only "start" increments it. params must be
        // non-null and mutable, because total_count is written into it.
        if (key.equals("start") ||key.equals("gaming")) {
            // A missing name is an empty one.
            String gameName = params.get("game_name") == null ? "" : String.valueOf(params.get("game_name"));
            boolean isStart = key.equals("start");
            int total = countEvent(gameName,isStart);
            params.put("total_count", total);
            if(isStart) {
                // 游戏变化重置modename和level
                if(this.gameName!=null && gameName!=null && !this.gameName.equals(gameName)) {
                    this.modeName = "";
                    this.level = 0;
                }
                this.gameName = gameName;
            }
        }

        if (key.equals("mode_start") || key.equals("mode_gaming")) {
            String gameName = params.get("game_name") == null ? "" : String.valueOf(params.get("game_name"));
            String modeName = params.get("mode_name") == null ? "" : String.valueOf(params.get("mode_name"));
            // For example, game "puzzle" and mode "easy" give "puzzle_easy". An empty game name
            // makes every mode share the "" counter.
            String modeNameKey = TextUtils.isEmpty(gameName) ? "": gameName+"_"+modeName;
            boolean isStart = key.equals("mode_start");
            int total = countEvent(modeNameKey,isStart);
            params.put("total_count", total);
            if(isStart) {
                // A mode change resets only the level. The game name is still overwritten with the
                // one from this event.
                if(this.modeName!=null && modeName!=null && !this.modeName.equals(modeName)) {
                    this.level = 0;
                }
                this.gameName = gameName;
                this.modeName = modeName;
            }


        }

        if (key.equals("game_start") || key.equals("level_gaming") || key.equals("game_continue")) {
            String gameName = params.get("game_name") == null ? "" : String.valueOf(params.get("game_name"));
            String modeName = params.get("mode_name") == null ? "" : String.valueOf(params.get("mode_name"));
            int level = StatisticUtils.toInt(params.get("mode_level"),0);
            // For example, game "puzzle", empty mode and level 3 give "puzzle_3". With no game or
            // mode, level 0 gives "0".
            String gameLevelKey = (TextUtils.isEmpty(gameName) ? "":(gameName+"_"))
                    + (TextUtils.isEmpty(modeName) ? "":(modeName+"_"))
                    + level;
            boolean isStart = key.equals("game_start");
            int total = countEvent(gameLevelKey,isStart);
            params.put("total_count", total);
            // game_continue updates the context like game_start but does not increment the
            // counter.
            if(isStart || key.equals("game_continue")) {
                this.gameName = gameName;
                this.modeName = modeName;
                this.level = level;
            }
        }

        // Every key that is not a UI event reaches this point, including keys that matched none of
        // the branches above.
        recordEvent(key,params);

        // Events other than UI events are never filtered out.
        return true;
    }


    /**
     * 获取用户比例值，首次为1-100的随机数并持久保存
     */
    public int getRatio() {
        // A stored 0 means no ratio was ever saved. The random value is then persisted, so the
        // user keeps the same bucket across launches.
        if(ratio == 0) {
            ratio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(),"app_user_ratio",0);
            if(ratio == 0) {
                ratio = CommonUtil.getRandom(1,100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(),"app_user_ratio",ratio);
            }
        }
        return ratio;
    }

    public boolean isAdReportAllowed() {
        int userRatio = getRatio();
        int adReportRatio = StatisticUtils.toInt(BaseActivityHelper.getOnlineConfigParams("AdReportRatio"),0);
        log("AdReportRatio,mRatio:"+userRatio+",AdReportRatio:"+adReportRatio);
        // A missing or zero AdReportRatio disables ad reporting. With a value of 30, users whose
        // ratio is 1 to 30 are allowed.
        return adReportRatio != 0 && userRatio <= adReportRatio;
    }

    public boolean isUiAllowed() {
        int userRatio = getRatio();
        int uiRatio = StatisticUtils.toInt(BaseActivityHelper.getOnlineConfigParams("UIAndElementRatio"),0);
        log("UIAndElementFilter,mRatio:"+userRatio+",UIAndElementRatio:"+uiRatio);
        // The same rule as for ads applies, using UIAndElementRatio. With a value of 10, users
        // whose ratio is 1 to 10 report UI events.
        return uiRatio != 0 && userRatio <= uiRatio;
    }

    /**
     * 累计计数，isStart为true时计数加1
     */
    private int countEvent(String key,boolean isStart) {
        // Counters live in their own "GAME_PARAM" preferences file. apply writes asynchronously,
        // and the in-memory value is returned at once.
        SharedPreferences sharedPref = UserAppHelper.curApp().getSharedPreferences("GAME_PARAM",Context.MODE_PRIVATE);
        int count = sharedPref.getInt(key,0);
        if(isStart)
            sharedPref.edit().putInt(key,++count).apply();
        log(key+" count:"+count);
        return count;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private void log(String msg) {
        DebugLog.log(LOG_TAG, msg);
    }

    /**
     * Empty or null game and mode names become "undefine", so both keys are always present. The
     * level is always included, 0 by default.
     */
    public HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(gameName))
            params.put("game_name",gameName);
        else
            params.put("game_name","undefine");
        if(!TextUtils.isEmpty(modeName))
            params.put("mode_name",modeName);
        else
            params.put("mode_name","undefine");
        params.put("mode_level",level);
        return params;
    }
}
