/*
 * Checks that local statistic events are buffered and sent to the server in batches of 20,
 * carrying their own properties plus the common fields the helper adds. Events are tracked both
 * from a map and from a JSON string. The backend stub records every upload request, so the last
 * payload can be parsed and inspected.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticEventTest {

    /**
     * Upload path under which the stub records requests.
     */
    private static final String UPLOAD = "/NDStatistic/event/upload.do";
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    private static JSONArray lastBatch() throws Exception {
        List<BackendStub.Received> uploads = backend.received(UPLOAD);
        // Parses the payload of the most recent upload; at least one upload must exist, or get(-1)
        // throws.
        return new JSONArray(uploads.get(uploads.size() - 1).payload);
    }

    @Test
    public void eventsReachTheServerInBatchesWithTheirProperties() throws Exception {
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Tracks 19 events, one short of a batch.
        for (int i = 1; i < 20; i++) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("n", i);
            StatisticHelper.trackEventMap("level_up", props, StatisticHelper.TARGET_LOCAL);
        }
        // Waits the full 500 ms, since the condition never holds, which gives a premature upload
        // time to appear.
        Backend.waitFor(() -> false, 500);
        assertTrue(backend.received(UPLOAD).isEmpty());
        // The 20th event fills the batch and starts the upload.
        StatisticHelper.trackEventJson("shop_open", "{\"shop\":{\"tab\":\"gems\",\"items\":[1,2]}}", StatisticHelper.TARGET_LOCAL);
        assertTrue(Backend.waitFor(() -> !backend.received(UPLOAD).isEmpty(), 10000));
        // the reply carries a code and no msg: the batch is accepted
        assertTrue(Backend.waitFor(() -> Backend.logged("DBT-NDStatisticHelper", "Request successful res code is==0"), 10000));

        JSONArray batch = lastBatch();
        // The batch holds all 20 events, in the order they were tracked.
        assertEquals(20, batch.length());
        JSONObject first = batch.getJSONObject(0);
        assertEquals("level_up", first.getString("event"));
        JSONObject props = first.getJSONObject("properties");
        assertEquals(1, props.getInt("n"));
        assertEquals("5f1a2b3c4d5e6f7a8b9c0d1e", props.getString("_dbt_id"));
        assertEquals("1.0", props.getString("_inst_ver"));
        // _date is 8 characters long, and _day is 0 here.
        assertEquals(8, props.getString("_date").length());
        assertEquals(0, props.getInt("_day"));
        // The JSON event's nested object stays an object rather than becoming a string.
        JSONObject shop = batch.getJSONObject(19).getJSONObject("properties").getJSONObject("shop");
        assertEquals("gems", shop.getString("tab"));
        assertEquals(2, shop.getJSONArray("items").length());
        // The request carries apiVer 3.6 as a parameter.
        assertEquals("3.6", backend.received(UPLOAD).get(0).params.get("apiVer"));
    }
}
