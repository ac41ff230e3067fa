/*
 * Drives the statistics pipeline through a game activity's lifecycle against a stub backend and
 * checks what gets posted. The first test records legacy events of several kinds and then pauses
 * and stops the activity. It expects one legacy report holding those events and a separate
 * ordered-event report. After resuming, it flushes the newer agent and expects that upload to
 * carry app_background and app_foreground entries. The second test makes the stub refuse a report
 * and expects the next accepted post to carry both the refused event and the new one.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserApp;
import com.weltaria.common.newstatistic.NDStatisticsAgent;
import com.weltaria.common.statistic.StatisticReporter;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticLifecycleTest {

    /**
     * Started once and shared by both tests, so request counts include posts from setup and from
     * the other test; counts taken before an action are how each step finds its own post.
     */
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Test
    public void backgroundAndForegroundAreReportedWithTheLegacyEvents() throws Exception {
        ActivityController<MainGameAct> game = Robolectric.buildActivity(MainGameAct.class).setup();
        StatisticHelper.trackEvent(UserApp.curApp(), "tap_play");
        StatisticHelper.trackEventLabel(UserApp.curApp(), "menu", "settings");
        StatisticHelper.trackEventCount(UserApp.curApp(), "coins", 30);
        StatisticHelper.trackDuration(UserApp.curApp(), "level_time", 4200);
        StatisticHelper.trackOrderedEvent("tutorial", "step_2");
        HashMap<String, Object> props = new HashMap<>();
        props.put("chest", "gold");
        StatisticHelper.trackEventMap("chest_open", props, StatisticHelper.TARGET_LOCAL);

        // Snapshotting the count first lets the wait and the get(before) below pick the first
        // report sent after this background transition; with before = 3, index 3 is the fourth
        // report received.
        int before = backend.received("/StatServer/event/report.do").size();
        game.pause().stop();
        // Both a new legacy report and at least one ordered report must appear within 10000 ms;
        // waitFor returning false fails the assert.
        assertTrue(Backend.waitFor(() -> backend.received("/StatServer/event/report.do").size() > before
                && !backend.received("/StatServer/ordered/report.do").isEmpty(), 10000));
        JSONArray legacy = new JSONObject(backend.received("/StatServer/event/report.do").get(before).payload).getJSONArray("events");
        String events = legacy.toString();
        assertTrue(events, events.contains("\"id\":\"tap_play\"") && events.contains("\"label\":\"settings\"")
                && events.contains("\"count\":30") && events.contains("\"duration\":4200"));
        // Ordered events travel on their own endpoint, so the step is checked in that payload and
        // not in the legacy events array.
        assertTrue(backend.received("/StatServer/ordered/report.do").get(0).payload.contains("\"order\":\"step_2\""));

        // A condition that is never true turns waitFor into a 300 ms sleep, so the background
        // stretch lasts at least that long; the background_duration check below depends on it.
        Backend.waitFor(() -> false, 300);
        game.start().resume();
        // Flushing asks the agent to upload what it holds now, so the wait below can see the
        // batch.
        NDStatisticsAgent.getInstance().flush();
        assertTrue(Backend.waitFor(() -> !backend.received("/NDStatistic/event/upload.do").isEmpty(), 10000));
        JSONArray batch = new JSONArray(backend.received("/NDStatistic/event/upload.do").get(0).payload);
        JSONObject background = null;
        JSONObject foreground = null;
        // The batch is scanned by event name rather than by position; if either lifecycle entry is
        // missing, its variable stays null and the asserts below throw NullPointerException.
        for (int i = 0; i < batch.length(); i++) {
            String name = batch.getJSONObject(i).getString("event");
            if (name.equals("app_background")) {
                background = batch.getJSONObject(i).getJSONObject("properties");
            } else if (name.equals("app_foreground")) {
                foreground = batch.getJSONObject(i).getJSONObject("properties");
            }
        }
        // The background entry is expected to carry the name of the last tracked event and that
        // event's own properties, here the chest_open map with chest=gold.
        assertEquals("chest_open", background.getString("last_event"));
        assertEquals("gold", background.getString("chest"));
        assertTrue(foreground.getLong("background_duration") >= 300);
    }

    @Test
    public void aBatchTheServerRefusesIsPostedAgainWithTheNext() throws Exception {
        // A code of 500 in the stub's reply makes the reporter treat the send as refused; the
        // finally block puts code 0 back even if the wait fails, so later tests get a normal
        // reply.
        backend.setData("report_reply.json", "{\"code\":500}");
        try {
            StatisticHelper.trackEvent(UserApp.curApp(), "first_try");
            StatisticReporter.getInstance().onEnterBackground();
            // The reporter's log line is what shows the refused batch was kept and not dropped.
            assertTrue(Backend.waitFor(() -> Backend.logged("DBT-StatisticReporter", "send failed, kept"), 10000));
        } finally {
            backend.setData("report_reply.json", "{\"code\":0}");
        }
        StatisticHelper.trackEvent(UserApp.curApp(), "second_try");
        StatisticReporter.getInstance().onEnterBackground();
        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-StatisticReporter", "sent "), 10000));
        List<BackendStub.Received> posts = backend.received("/StatServer/event/report.do");
        // The last report posted must name both events, showing the kept batch went out again
        // together with the new one.
        String events = new JSONObject(posts.get(posts.size() - 1).payload).getJSONArray("events").toString();
        assertTrue(events, events.contains("first_try") && events.contains("second_try"));
    }
}
