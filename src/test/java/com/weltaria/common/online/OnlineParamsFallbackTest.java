/*
 * Starts OnlineParams with the backend host aimed at an unreachable port and checks that
 * parameters saved in onlineSp are served meanwhile. It then waits for the first retry, the switch
 * to the fallback base URL and, once the backend runs again, the success log line.
 */
package com.weltaria.common.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.HostHelper;
import com.weltaria.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamsFallbackTest {

    @BeforeClass
    public static void backendDown() {
        Backend.start();
        // The test relies on port 1 on the loopback address failing.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, "http://127.0.0.1:1");
    }

    @AfterClass
    public static void backendUp() {
        Backend.start();
    }

    @Test
    public void savedParamsServeWhileDownThenTheFallbackHostSyncs() {
        // what the last start kept
        UserApp.curApp().getSharedPreferences("onlineSp", 0).edit()
                .putString("onlineJson", "{\"kept_from_last_start\":\"yes\"}").commit();
        assertEquals("yes", OnlineParams.getParam("kept_from_last_start"));

        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-OnlineParams", "同步失败，重试runCount:1"), 15000));
        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-OnlineParams",
                "curBaseUrl:https://ops.fallback.example:8443"), 10000));
        // The success line is awaited only after this restart.
        Backend.start();
        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-OnlineParams", "同步成功"), 15000));
    }
}
