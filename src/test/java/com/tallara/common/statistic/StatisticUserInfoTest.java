/*
 * Follows the user-profile upload through a first start, a version upgrade and later property
 * changes. The first upload comes on its own at start with trigger type 1. Faking an older saved
 * version and rerunning initUserInfoService yields trigger type 5 and stores the current version.
 * setUserProperty followed by flushUserInfo sends trigger type 0 with both sources merged.
 * reportChangedInfo sends only when the value differs from the last one sent. Every step waits for
 * the shared stub's upload count to grow by exactly one.
 */
package com.tallara.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserApp;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticUserInfoTest {

    /**
     * Endpoint the profile uploads are posted to; every count and index in the test refers to it.
     */
    private static final String UPLOAD = "/NDStatistic/userinfo/upload.do";
    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    /**
     * Parses the payload of the upload at index; index 0 is the oldest one received.
     */
    private static JSONObject upload(int index) throws Exception {
        return new JSONObject(backend.received(UPLOAD).get(index).payload);
    }

    private static String savedVersion() {
        // Reads the stored version from the same preferences file the statistics helper writes;
        // null until it has been saved once.
        return UserApp.curApp().getSharedPreferences("NSStatistics_StatisticHelper", 0).getString("Request_Version_Key", null);
    }

    @Test
    public void profileGoesUpOnFirstStartUpgradeAndChange() throws Exception {
        assertTrue(Backend.waitFor(() -> backend.received(UPLOAD).size() == 1, 10000));
        JSONObject first = upload(0);
        assertEquals(1, first.getInt("_trigger_type"));
        assertEquals("3.1", first.getString("apiver"));
        assertEquals("com.weltaria.game", first.getJSONObject("properties").getString("_pkg"));

        // Waiting for the first save keeps that save from landing after, and overwriting, the
        // faked 0.9 below.
        assertTrue(Backend.waitFor(() -> savedVersion() != null, 5000));
        // a start after an upgrade from 0.9
        UserApp.curApp().getSharedPreferences("NSStatistics_StatisticHelper", 0).edit()
                .putString("Request_Version_Key", "0.9").commit();
        // Rerunning the service with 0.9 stored, against an app at 1.0, is what produces an
        // upgrade upload.
        NdStatisticHelper.initUserInfoService(UserApp.curApp());
        assertTrue(Backend.waitFor(() -> backend.received(UPLOAD).size() == 2, 10000));
        assertEquals(5, upload(1).getInt("_trigger_type"));
        // After the upgrade upload, the stored version moves to 1.0.
        assertTrue(Backend.waitFor(() -> "1.0".equals(savedVersion()), 5000));

        NdStatisticHelper.setUserProperty("vip", "3");
        // The JSON string is merged with the property set just before, so vip and guild arrive in
        // the same upload.
        NdStatisticHelper.flushUserInfo("{\"guild\":\"north\"}");
        assertTrue(Backend.waitFor(() -> backend.received(UPLOAD).size() == 3, 10000));
        JSONObject props = upload(2).getJSONObject("properties");
        assertEquals(0, upload(2).getInt("_trigger_type"));
        assertEquals("3", props.getString("vip"));
        assertEquals("north", props.getString("guild"));

        // A new value for nickname produces one upload.
        NdStatisticHelper.reportChangedInfo("nickname", "ann");
        assertTrue(Backend.waitFor(() -> backend.received(UPLOAD).size() == 4, 10000));
        NdStatisticHelper.reportChangedInfo("nickname", "ann");
        // A 500 ms pause with the count still at 4 shows that repeating the same value sends
        // nothing.
        Backend.waitFor(() -> false, 500);
        assertEquals(4, backend.received(UPLOAD).size());
    }
}
