/*
 * Opens the feedback activity in its always-online privacy-page mode while the backend host points
 * at a closed port, so the online parameters cannot arrive. The test expects the activity to poll,
 * give up with a logged timeout, and show its error panel with no web view. After the stub is
 * restarted, a tap on the panel fetches the parameters and loads the privacy page. A second
 * activity, started without isPrivacyPage, then loads the terms page.
 */
package com.tallara.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.HostHelper;
import com.weltaria.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms/privacy page mode, started while the online parameters have not arrived yet. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActOnlineModeTest {

    @BeforeClass
    public static void backendDown() {
        Backend.start();
        // Port 1 on the loopback address has no listener, so parameter requests fail until the
        // stub is started again.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, "http://127.0.0.1:1");
    }

    @AfterClass
    public static void backendUp() {
        Backend.start();
    }

    @Test
    public void pollsForTheParametersThenATapFetchesThemAndShowsThePage() {
        Intent intent = new Intent(UserApp.curApp(), FeedBackAct.class)
                .putExtra("alwaysOnlineMode", true).putExtra("isPrivacyPage", true).putExtra("title", "隐私政策");
        FeedBackAct act = Robolectric.buildActivity(FeedBackAct.class, intent).setup().get();
        View panel = FeedbackTest.errorPanelOf(act);
        // The timeout log line marks the point where the activity stops polling.
        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-FeedBackAct", "超时，定时器终止检测网络获取状态"), 5000));
        assertEquals(null, FeedbackTest.webViewOf(act));

        Backend.start();
        // The stub is running again before the tap, so the retry the tap starts reaches a live
        // server.
        panel.performClick();
        assertTrue(Backend.waitFor(() -> FeedbackTest.webViewOf(act) != null, 5000));
        assertEquals(Backend.start().url() + "/pages/privacy.html",
                shadowOf((WebView) FeedbackTest.webViewOf(act)).getLastLoadedUrl());

        // Without isPrivacyPage the activity picks the terms page; the test expects it to appear
        // within 2000 ms with no tap.
        FeedBackAct terms = Robolectric.buildActivity(FeedBackAct.class, new Intent(act, FeedBackAct.class)
                .putExtra("alwaysOnlineMode", true).putExtra("hideTitle", true)).setup().get();
        assertTrue(Backend.waitFor(() -> FeedbackTest.webViewOf(terms) != null, 2000));
        assertEquals(Backend.start().url() + "/pages/terms.html",
                shadowOf((WebView) FeedbackTest.webViewOf(terms)).getLastLoadedUrl());
    }
}
