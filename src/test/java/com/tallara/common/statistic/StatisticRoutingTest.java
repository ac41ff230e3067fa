/*
 * Checks how the statistics filter and the target settings decide where an event goes. It waits
 * for the sampling ratio from the online parameters, then passes ui, start and custom events
 * through the filter and checks what it returns and writes into their maps. After that it checks
 * target lists and tracks a buy event, reading the third-party log lines to see what each target
 * received.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatisticRoutingTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void samplingAndTargetsDecideWhereAnEventGoes() {
        // ui events pass only for users inside the online UIAndElementRatio (100 on the backend)
        assertTrue(Backend.waitFor(() -> "100".equals(com.weltaria.common.online.OnlineParams.getParam("UIAndElementRatio")), 10000));
        // With the ratio at 100, every user falls inside the sample, so handleEvent returns true
        // for a ui event.
        assertTrue(StatisticFilter.getInstance().handleEvent("ui_open", new HashMap<>()));
        HashMap<String, Object> start = new HashMap<>();
        start.put("game_name", "puzzle");
        // The filter writes total_count into the map it is given; the same map goes in twice, so
        // the count it holds reaches 2.
        StatisticFilter.getInstance().handleEvent("start", start);
        StatisticFilter.getInstance().handleEvent("start", start);
        assertEquals(2, start.get("total_count"));
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("gold", 5);
        StatisticFilter.getInstance().handleEvent("chest_open", custom);
        // getEventName returns the name of the most recent event handled, here the custom one.
        assertEquals("chest_open", StatisticFilter.getInstance().getEventName());

        assertTrue(StatisticHelper.isTargetEnabled(StatisticHelper.TARGET_LOCAL));
        // The first target is tested against the ones after it: FIREBASE passes when only ALL is
        // listed and fails once LOCAL is listed as well.
        assertTrue(StatisticHelper.isTargetEnabled(StatisticHelper.TARGET_FIREBASE, StatisticHelper.TARGET_ALL));
        assertFalse(StatisticHelper.isTargetEnabled(StatisticHelper.TARGET_FIREBASE, StatisticHelper.TARGET_ALL,
                StatisticHelper.TARGET_LOCAL));

        HashMap<String, Object> buy = new HashMap<>();
        buy.put("att", true);
        buy.put("item", "sword");
        // The map carries att=true alongside the item; the event is sent to both statistic
        // targets.
        StatisticHelper.trackEventMap("buy", buy, StatisticHelper.TARGET_STATISTIC, StatisticHelper.TARGET_STATISTIC2);
        // Both logged maps show only item=sword, so att is removed from the properties before the
        // event reaches the third-party targets.
        assertTrue(Backend.logged("DBT-AppsFlyerManager", "logEvent buy {item=sword}"));
        assertTrue(Backend.logged("Firebase", "event buy {item=sword}"));
        HashMap<String, Object> noAtt = new HashMap<>();
        noAtt.put("item", "shield");
        // The same event without att, sent to TARGET_STATISTIC2 alone.
        StatisticHelper.trackEventMap("buy", noAtt, StatisticHelper.TARGET_STATISTIC2);
        // No Firebase line for the shield event, so the absence of att is what keeps it from that
        // target here.
        assertFalse(Backend.logged("Firebase", "event buy {item=shield}"));
    }
}
