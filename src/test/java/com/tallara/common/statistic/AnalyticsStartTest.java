/*
 * Checks that analytics managers initialise with the application while the Umeng manager waits for
 * privacy consent, and that screen lifecycle calls reach the managers that have started. Consent
 * is given through AnalyticsManagersTest's helper; after that, a new screen passes its init and
 * resume calls to Umeng.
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
public class AnalyticsStartTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void managersStartWithTheAppAndUmengWaitsForConsent() {
        assertTrue(Backend.logged("HWAnalytics", "init"));
        assertTrue(Backend.logged("Firebase", "init"));
        // Initialised with immediate sending turned off.
        assertTrue(Backend.logged("Toutiao", "init sendImmediately=false"));
        assertTrue(Backend.logged("WifiAnalytics", "init"));
        assertTrue(Backend.logged("DBT-AppsFlyerManager", "initSDK"));
        assertFalse(Backend.logged("Umeng", "UMConfigure.init"));

        // setup runs create, start and resume, then pause follows, so both the resume and the
        // pause are logged.
        Robolectric.buildActivity(MainGameAct.class).setup().pause();
        assertTrue(Backend.logged("Toutiao", "onResume MainGameAct"));
        assertTrue(Backend.logged("WifiAnalytics", "onPause MainGameAct"));
        // Without consent, no lifecycle call reaches Umeng.
        assertFalse(Backend.logged("Umeng", "onResume"));

        AnalyticsManagersTest.agreeAndRestartUmeng();
        assertTrue(Backend.logged("Umeng", "UMConfigure.init appKey=5f881b4e3be2aae22be5f039 channel=weltaria"));
        // Only a screen built after consent registers with the game agent and reports its resume.
        Robolectric.buildActivity(MainGameAct.class).setup();
        assertTrue(Backend.logged("Umeng", "UMGameAgent.init MainGameAct"));
        assertTrue(Backend.logged("Umeng", "UMGameAgent.onResume MainGameAct"));
    }

}
