/*
 * Tests that game calls made through StatisticHelper and DbtStatisticHelper reach each analytics
 * manager, checked through the log lines the managers write under their own tags. A shared backend
 * is started once for the class. count tallies matching log lines so that repeat reports can be
 * told apart, and agreeAndRestartUmeng marks privacy consent before initialising the manager that
 * waits for it.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagersTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Counts every log item for the tag whose message contains the text; since this is a substring
     * match, a longer message also counts.
     */
    static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    static void agreeAndRestartUmeng() {
        // commit writes synchronously, so the flag is in place before init reads it.
        UserApp.curApp().getSharedPreferences("DBTPrivacy", 0).edit().putBoolean("alreadyAgreeFlag", true).commit();
        UmengHelper.initUmeng(UserApp.curApp(), UserApp.curApp().getThreadPool());
    }

    @Test
    public void gameCallsAndPurchasesReachTheirManagers() {
        agreeAndRestartUmeng();
        StatisticHelper.onPageStart("shop");
        StatisticHelper.onPageEnd("shop");
        StatisticHelper.onLevelStart("1-1");
        StatisticHelper.onLevelFail("1-1");
        StatisticHelper.onLevelFinish("1-2");
        // The count of 2 and price of 1.5 must appear unchanged in the logged call.
        StatisticHelper.onBuyItem("potion", 2, 1.5);
        for (String call : new String[]{"MobclickAgent.onPageStart shop", "MobclickAgent.onPageEnd shop",
                "startLevel 1-1", "failLevel 1-1", "finishLevel 1-2", "buy potion 2 1.5"}) {
            assertTrue(call, Backend.logged("Umeng", call));
        }

        StatisticHelper.trackPurchase(1.0f, "gems", "gem_pack", "CNY");
        assertTrue(Backend.logged("Toutiao", "purchase gems gem_pack x1 CNY success=true amount=1"));
        // Purchases are also forwarded as an af_purchase event.
        assertTrue(Backend.logged("DBT-AppsFlyerManager", "logEvent af_purchase"));
        StatisticHelper.trackPurchase(2.5f, "gems", "gem_pack", "CNY");
        // The 2.5 purchase logs amount=3.
        assertTrue(Backend.logged("Toutiao", "amount=3"));
        StatisticHelper.trackPurchase(0.3f, "gems", "gem_pack", "CNY");
        // The 0.3 purchase is expected to log amount=1, making it the second such line after the
        // 1.0 purchase.
        assertEquals(2, count("Toutiao", "amount=1"));
    }

    @Test
    public void dayStartIsReportedOncePerDay() {
        // the start-up reported day 0 already; AppsFlyer's next-day event waits for day 1
        assertTrue(Backend.logged("DBT-DBTStatisticHelper", "Dobest事件统计上报0日留存"));
        assertEquals(0, count("DBT-AppsFlyerManager", "logEvent next_day_start"));
        // A repeat day-0 report only logs that it was already sent.
        DbtStatisticHelper.reportNextDayStart(UserApp.curApp());
        assertTrue(Backend.logged("DBT-DBTStatisticHelper", "0日留存已经上报"));

        shadowOf(UserApp.curApp().getPackageManager()).getInternalMutablePackageInfo("com.weltaria.game")
                .firstInstallTime = System.currentTimeMillis() - 24 * 3600 * 1000L;
        StatisticHelper.reportRetention(UserApp.curApp());
        assertTrue(Backend.logged("DBT-StatisticHelper", "统计SDK-事件统计：user_days,label:day_1_start"));
        // A second retention call on the same day does not repeat the next-day event, so the count
        // stays at 1.
        StatisticHelper.reportRetention(UserApp.curApp());
        assertEquals(1, count("DBT-AppsFlyerManager", "logEvent next_day_start"));
        // The day-1 start is then marked as already reported.
        DbtStatisticHelper.reportNextDayStart(UserApp.curApp());
        assertTrue(Backend.logged("DBT-DBTStatisticHelper", "1日留存已经上报"));
    }
}
