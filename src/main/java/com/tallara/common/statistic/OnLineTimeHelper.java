/*
 * Tracks online time against a JSON config read from assets. startReport picks the tablet or phone
 * list of time items and restores the persisted count of items already reported. It then registers
 * a callback with DBTOnlineTimeAgent. On each tick the callback forwards the usage time to
 * StatisticHelper. It also reports level events for the item whose minute mark falls within that
 * tick, and it persists the new count under "liveTimeUpedCount".
 */
package com.tallara.common.statistic;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.Gson;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.onlinetime.OnlineTimeListener;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.ValueUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class OnLineTimeHelper {

    private static String TAG = "DBT-OnLineTimeHelper";

    public void startReport(Context context) {
        //统计配置信息
        OnLineTimeStatis config = readConfig();
        // This starts as an empty list, so a missing config or missing lists still give a valid
        // callback that reports nothing beyond usage time.
        ArrayList<OnLineTimeStatis.EventItem> items = new ArrayList<>();
        if(config != null) {
            // Tablet items are used only when the pad list is non-empty; otherwise phone items are
            // used, when there are any.
            if(config.getPad() != null && !config.getPad().isEmpty() && isPad(UserAppHelper.curApp())) {
                log("判断类型是平板，启用平板的配置数据");
                items = config.getPad();
            } else if (config.getPhone() != null) {
                log("判断类型是手机，启用手机的配置数据");
                items = config.getPhone();
            }
        }
        log("配置的的数据条数："+items.size());
        String count = SharedPreferencesUtil.getInstance().getString(context,"liveTimeUpedCount","0");
        log("已上传的数据条数："+count);
        // The count is stored as a string, so a non-numeric stored value makes Integer.valueOf
        // throw NumberFormatException.
        int liveTimeUpedCount = Integer.valueOf(count);
        DBTOnlineTimeAgent.instance().addTimeCallback(new OnLineTimeCallback(items, liveTimeUpedCount));
    }



    /**
     * Lines are joined without separators, which is enough for JSON. An IOException is printed and
     * gives a null result. Gson parse errors are unchecked exceptions and are not caught here.
     */
    private OnLineTimeStatis readConfig() {
        InputStream is = null;
        OnLineTimeStatis statis = null;
        try {
            Application application = UserAppHelper.curApp();
            is = application.getAssets().open("AppUserTimeConfig.json");
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            String destResult = "";
            while ((line = reader.readLine()) != null) {
                destResult += line;
            }
            log("解析配置数据成功："+destResult);
            statis = new Gson().fromJson(destResult, OnLineTimeStatis.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return statis;
    }

    /**
     * 判断当前设备的设备类型
     *
     * @return 平板返回 True, 手机返回 False
     */
    private boolean isPad(Context context) {
        // Only the size bits of screenLayout are compared, so both LARGE and XLARGE screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;// 位与，用二进制全1来确保其他位为0，只得到结果
    }

    protected static void log(String msg){
        Log.i(TAG, msg);
    }

    private class OnLineTimeCallback implements OnlineTimeListener
    {
        /**
         * This starts from the persisted value and is written back each time an item fires, so
         * progress survives restarts.
         */
        private int liveTimeUpedCount; //已上传的次数

        private ArrayList<OnLineTimeStatis.EventItem> items;

        private OnLineTimeCallback(ArrayList<OnLineTimeStatis.EventItem> items, int liveTimeUpedCount){
            this.liveTimeUpedCount = liveTimeUpedCount;
            this.items = items;
        }

        @Override
        public void onTimeTick(Long liveTime, int interval) {
            // Usage time is forwarded on every tick, even after all items have been reported.
            StatisticHelper.trackAppUsageTime(liveTime,interval);

            // Once the count reaches the list size, the scan is skipped. An empty list with a
            // count of 0 matches here on the first tick.
            if(items.size() == liveTimeUpedCount ){
                log("数据已上报完成");
                return;
            }
            for (OnLineTimeStatis.EventItem item : items) {
                // The minimum time is in minutes, so 1.5 gives 90 seconds.
                double minSeconds = item.getMinTime()*60.0;
                // An item fires on the tick whose window (liveTime - interval, liveTime] holds its
                // minute mark converted to seconds, for example 5 minutes gives 300.
                if(minSeconds > (liveTime - interval) && minSeconds <= liveTime) {
                    log("捕获配置数据与当前在线时长一致开始统计");
                    // Each event string is parsed as an int level, and a non-numeric string
                    // reports level 0.
                    for (String stageMsg : item.getEvents()) {
                        //上报时长等级
                        StatisticHelper.trackAppUsageLevel(ValueUtil.toInt(stageMsg,0));
                    }
                    liveTimeUpedCount++;
                    SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(),"liveTimeUpedCount",String.valueOf(liveTimeUpedCount));
                    log("总上报的数量："+liveTimeUpedCount);
                    log("剩余报的数量："+(items.size()-liveTimeUpedCount));
                    // The break limits each tick to at most one reported item.
                    break;
                }
            }
        }
    }

}
