/*
 * Checks the online-time marks. After five minutes of idled main-looper time, the game reports 300
 * seconds and fires each level-1 mark once to every manager; a further five minutes does not
 * repeat them. The count of reported marks is kept in shared preferences.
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void onlineTimeMarksAreReportedOnce() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Advancing the looper clock by five minutes, which is 300 seconds, runs the timers the
        // game posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Backend.logged("Toutiao", "online time 300"));
        assertEquals(1, AnalyticsManagersTest.count("DBT-AppsFlyerManager", "logEvent time_level_1"));
        assertEquals(1, AnalyticsManagersTest.count("Firebase", "event app_run_level {level=1}"));
        assertEquals(1, AnalyticsManagersTest.count("DBT-StatisticHelper", "新统计：app_run_level"));
        assertEquals(1, AnalyticsManagersTest.count("DBT-DBTStatisticHelper", "上报给DBT服务器时长累计事件：1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Still 1 after ten minutes: each mark is reported once.
        assertEquals(1, AnalyticsManagersTest.count("DBT-AppsFlyerManager", "logEvent time_level_1"));
        // The stored count of uploaded marks is "1"; "0" is the default when nothing is stored.
        assertEquals("1", com.weltaria.common.utils.SharedPreferencesUtil.getInstance()
                .getString(UserApp.curApp(), "liveTimeUpedCount", "0"));
    }

}
