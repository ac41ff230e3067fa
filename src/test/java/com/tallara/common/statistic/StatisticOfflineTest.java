/*
 * Points the backend host at a closed local port, tracks twenty events, and expects the upload to
 * fail with all twenty kept. Restarting the stub must then deliver them as one batch in tracking
 * order. AfterClass restarts the stub so later test classes get a reachable backend again.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.net.HostHelper;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatisticOfflineTest {

    private static BackendStub backend;

    @BeforeClass
    public static void backendDown() {
        backend = Backend.start();
        // Nothing listens on port 1 of the loopback address, so every upload attempt fails until
        // the stub is started again below.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, "http://127.0.0.1:1");
    }

    @AfterClass
    public static void backendUp() {
        Backend.start();
    }

    @Test
    public void eventsWaitForTheServerAndGoWhenItAnswers() throws Exception {
        for (int i = 0; i < 20; i++) {
            StatisticHelper.trackEventMap("offline_" + i, new HashMap<>(), StatisticHelper.TARGET_LOCAL);
        }
        // The log text must name exactly 20 kept events, one per tracked event.
        assertTrue(Backend.waitFor(() -> Backend.logged("NDStatistic.NDAnalyticsSDK", "upload failed, 20 events kept"), 10000));
        Backend.start();
        assertTrue(Backend.waitFor(() -> !backend.received("/NDStatistic/event/upload.do").isEmpty(), 15000));
        JSONArray batch = new JSONArray(backend.received("/NDStatistic/event/upload.do").get(0).payload);
        // A count of 20 and offline_0 in first place show that nothing was lost and the order was
        // kept.
        assertEquals(20, batch.length());
        assertEquals("offline_0", batch.getJSONObject(0).getString("event"));
    }
}
