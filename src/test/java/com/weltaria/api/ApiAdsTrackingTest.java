/*
 * Fetches an ad reply from the local backend stub, decrypts and stores it through AdDataParser,
 * and reads it back from the api_ads table. It then drives AdTracker with a fixed sequence of
 * events and counts the requests that reach /AdApi/track.do by their tcktype parameter. A second
 * test checks the placeholder helpers on their own.
 */
package com.weltaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.android.volley.VolleySingleton;
import com.weltaria.api.utils.AdData;
import com.weltaria.api.utils.AdDataParser;
import com.weltaria.api.utils.AdRequestHelper;
import com.weltaria.api.utils.AdTracker;
import com.weltaria.api.utils.SqliteHelper;
import com.weltaria.api.utils.TouchPoint;
import com.weltaria.common.UserApp;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ApiAdsTrackingTest {

    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    private static long hits(String tcktype) {
        // Calling equals on the argument means a request without a tcktype is simply not counted,
        // instead of throwing.
        return backend.received("/AdApi/track.do").stream().filter(r -> tcktype.equals(r.params.get("tcktype"))).count();
    }

    @Test
    public void adFromTheServerIsTrackedWithTheTouchAndOneClickPerShow() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The 22 here is the adid that the query below expects the saved reply to hold.
        String url = new AdRequestHelper().buildUrl(act, "ban", 22, "1", "1");
        String reply;
        try (InputStream in = new URL(url).openStream()) {
            reply = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        AdDataParser.saveAdsResponse(AdDataParser.decryptConfig(reply), act);
        Cursor c = SqliteHelper.getInstance(act).getReadableDatabase().rawQuery("SELECT json FROM api_ads WHERE adid = 22", null);
        // This is false when no row was saved for adid 22, so the test fails before parsing.
        assertTrue(c.moveToFirst());
        AdData ad = AdDataParser.parseAdData(new JSONObject(c.getString(0)));
        c.close();

        // The 9001 given here, not an id from the ad, is what the Track_Show request carries as
        // adId.
        AdTracker tracker = new AdTracker(act, VolleySingleton.getInstance(act), 9001, "ban-1");
        TouchPoint touch = new TouchPoint();
        touch.downX = 12.5f;
        // downX and rDownX reach the click request as dx "12.5" and rx "12".
        touch.rDownX = 12;
        tracker.track(ad, "Track_request");
        tracker.track(ad, "Track_Click", touch);   // no show yet
        tracker.track(ad, "Track_Show");
        tracker.track(ad, "Track_Click", touch);
        tracker.track(ad, "Track_Click", touch);   // the same show
        tracker.track(ad, "Track_Show");
        tracker.track(ad, "Track_Click", touch);
        // Four Track_Click calls are expected to give two hits: the click before any show and the
        // repeat on the first show are dropped, leaving one per show. waitFor polls for up to 10
        // s.
        assertTrue(Backend.waitFor(() -> hits("Track_Click") == 2 && hits("Track_Show") == 2 && hits("ad_click") == 2, 10000));
        // The exact counts are checked only after the wait above, so a duplicate request would
        // fail here.
        assertEquals(1, hits("ad_request"));
        assertEquals(1, hits("Track_request"));
        assertEquals(2, hits("ad_show"));
        BackendStub.Received click = backend.received("/AdApi/track.do").stream()
                .filter(r -> "ad_click".equals(r.params.get("tcktype"))).findFirst().get();
        assertEquals("12.5", click.params.get("dx"));
        assertEquals("12", click.params.get("rx"));
        assertEquals("9001", backend.received("/AdApi/track.do").stream()
                .filter(r -> "Track_Show".equals(r.params.get("tcktype"))).findFirst().get().params.get("adId"));
        // the ad's own list is left as the server sent it
        assertEquals(1, ad.getTrackUrls().get("Track_Show").toString().split(",").length);
        tracker.release();
        // After release a show sends nothing. The always-false wait below only pauses 500 ms so
        // that a late request would have time to arrive.
        tracker.track(ad, "Track_Show");
        Backend.waitFor(() -> false, 500);
        assertEquals(2, hits("ad_show"));
    }

    @Test
    public void touchPlaceholders() {
        TouchPoint touch = new TouchPoint();
        touch.rDownX = 40;
        touch.rUpY = 7;
        assertEquals("u?a=40&b=7", AdTracker.replaceTouchCoords("u?a={DBT_R_DOWN_X}&b={DBT_R_UP_Y}", touch));
        // A null touch leaves the placeholder as it is. Play seconds of 0 are written into the
        // URL, but -1 leaves the placeholder.
        assertEquals("u?a={DBT_DOWN_X}", AdTracker.replaceTouchCoords("u?a={DBT_DOWN_X}", null));
        assertEquals("u?s=0", AdTracker.replacePlaySeconds("u?s={DBT_PLAY_SEC}", 0));
        assertEquals("u?s={DBT_PLAY_SEC}", AdTracker.replacePlaySeconds("u?s={DBT_PLAY_SEC}", -1));
    }
}
