/*
 * Tests how ads are picked from the bundled config and how ad API replies are parsed. No backend
 * is started, so the config request fails and the bundled config stays in use. Picking is checked
 * for weighting by level and for leaving out this game's own items and zero-level items. Replies
 * are checked plain and encrypted, stored in the api_ads table, read back into AdData, and
 * rejected on an error status or bad fields.
 */
package com.weltaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.google.gson.Gson;
import com.weltaria.api.config.AdsConfigManager;
import com.weltaria.api.config.model.AdPosition;
import com.weltaria.api.utils.AdData;
import com.weltaria.api.utils.AdDataParser;
import com.weltaria.api.utils.SDKException;
import com.weltaria.api.utils.SqliteHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.testing.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The bundled ads config and packs (no backend: the config request fails), and the ad API's replies. */
@RunWith(RobolectricTestRunner.class)
public class ApiAdsPickParseTest {

    /**
     * Looks a position up by name in the current config; an unknown name fails the test with that
     * name.
     */
    private static AdPosition position(String name) {
        for (AdPosition p : AdsConfigManager.getInstance().getConfig(UserApp.curApp()).getPositions()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        throw new AssertionError(name);
    }

    private static List<String> names(List<AdData> ads) {
        List<String> names = new ArrayList<>();
        for (AdData ad : ads) {
            names.add(ad.getImageName());
        }
        return names;
    }

    @Test
    public void pickWeighsByLevelLeavesOutThisGameAndLoadsTheImages() {
        UserApp app = UserApp.curApp();
        int first = 0;
        // 400 draws from the banner position, each giving one ad with a decoded image; about 300
        // should be ban_1, and the bounds 240 to 360 leave room for chance.
        for (int i = 0; i < 400; i++) {
            List<AdData> ads = AdDataParser.pickAds(app, position("ban"));
            assertEquals(1, ads.size());
            assertTrue(ads.get(0).getImage().getWidth() > 0);
            first += ads.get(0).getImageName().equals("ban_1.png") ? 1 : 0;
        }
        // levels 3 and 1: about three in four
        assertTrue(String.valueOf(first), first > 240 && first < 360);
        // the interstitial's heavier item is this game's own (GAMEID 101)
        for (int i = 0; i < 20; i++) {
            // Twenty draws all return the same item because the other one is always left out.
            assertEquals("[itst_1.png]", names(AdDataParser.pickAds(app, position("itst"))).toString());
        }
        // Both feed items come back, in this order.
        assertEquals("[feed_1.png, feed_2.png]", names(AdDataParser.pickAds(app, position("feeds"))).toString());
        assertTrue(Backend.logged("feeds", "doDbtApiImage name : feed_2.png"));
        assertFalse(Backend.logged("getImageFromFilePath", "exists fail"));
    }

    @Test
    public void pickWithNothingEligible() {
        Gson gson = new Gson();
        // An item whose adType is the game's id is dropped, and one with level 0 is never picked,
        // so each leaves an empty list; a position with no items gives null instead.
        AdPosition own = gson.fromJson("{\"name\":\"splash\",\"items\":[{\"url\":\"a.png\",\"adType\":101,\"level\":4}]}", AdPosition.class);
        assertTrue(AdDataParser.pickAds(UserApp.curApp(), own).isEmpty());
        AdPosition zero = gson.fromJson("{\"name\":\"splash\",\"items\":[{\"url\":\"a.png\",\"adType\":7,\"level\":0}]}", AdPosition.class);
        assertTrue(AdDataParser.pickAds(UserApp.curApp(), zero).isEmpty());
        assertNull(AdDataParser.pickAds(UserApp.curApp(), gson.fromJson("{\"name\":\"ban\"}", AdPosition.class)));
    }

    /**
     * A success reply with count 1 whose adsinfo is the ads_img.json data, with {HOST} replaced by
     * a fixed test host.
     */
    private static String reply() throws Exception {
        String ads = new String(Files.readAllBytes(Paths.get("stubs/server/data/ads_img.json")), StandardCharsets.UTF_8);
        return "{\"status\":\"success\",\"msg\":\"\",\"type\":\"ban\",\"adid\":21,\"count\":1,\"adsinfo\":"
                + ads.replace("{HOST}", "http://ads.test") + "}";
    }

    @Test
    public void replyPlainOrEncryptedIsStoredAndParsed() throws Exception {
        String reply = reply();
        String encrypted = AesUtil.encrypt(reply, "REPLACE_WITH_KEY", null);
        // decryptConfig gives back the same text for the encrypted and the plain reply.
        assertEquals(reply, AdDataParser.decryptConfig(encrypted));
        assertEquals(reply, AdDataParser.decryptConfig(reply));
        // Saving writes a row with the reply's adid and type and the ad's JSON, which is parsed
        // back below.
        AdDataParser.saveAdsResponse(AdDataParser.decryptConfig(encrypted), UserApp.curApp());
        Cursor c = SqliteHelper.getInstance(UserApp.curApp()).getReadableDatabase()
                .rawQuery("SELECT adid, type, json FROM api_ads", null);
        assertTrue(c.moveToFirst());
        assertEquals(21, c.getInt(0));
        assertEquals("ban", c.getString(1));
        AdData ad = AdDataParser.parseAdData(new JSONObject(c.getString(2)));
        c.close();
        assertEquals("http://ads.test/files/ad_image.png", ad.getImageUrl());
        assertEquals(600, ad.getWidth());
        assertEquals(500, ad.getHeight());
        assertEquals("Race down the river", ad.getSubText());
        // Only the icon's file name is compared, since the part before the last '/' is a path.
        assertEquals("nga_icon.png", ad.getIconName().substring(ad.getIconName().lastIndexOf('/') + 1));
        assertEquals("[http://ads.test/AdApi/track.do?tcktype=ad_show]", ad.getTrackUrls().get("Track_Show").toString());
        assertTrue(ad.getTrackUrls().containsKey("Track_Download"));
    }

    @Test
    public void replyErrors() throws Exception {
        try {
            // An error status throws with the server's msg, an empty object throws the fixed
            // message, and a text count stops with a JSONException.
            AdDataParser.saveAdsResponse("{\"status\":\"error\",\"msg\":\"no ads today\",\"adsinfo\":[]}", UserApp.curApp());
            fail();
        } catch (SDKException e) {
            assertEquals("no ads today", e.getMessage());
        }
        try {
            AdDataParser.saveAdsResponse("{}", UserApp.curApp());
            fail();
        } catch (SDKException e) {
            assertEquals("没有获取到正确的服务器返回的信息", e.getMessage());
        }
        try {
            AdDataParser.saveAdsResponse("{\"status\":\"success\",\"count\":\"many\",\"adsinfo\":[]}", UserApp.curApp());
            fail();
        } catch (JSONException expected) {
            // a numeric field with text aborts the save
        }
        // text that is neither JSON nor AES of the key comes back as it was
        assertEquals("not a reply", AdDataParser.decryptConfig("not a reply"));
        // a pgtd entry must be a list; an evt entry that is not one is kept empty
        JSONObject ad = new JSONObject(new JSONArray(reply().substring(reply().indexOf("\"adsinfo\":") + 10, reply().length() - 1)).get(0).toString());
        ad.put("vDtl", new JSONObject("{\"evt\":{\"play\":\"x\"}}"));
        AdDataParser.parseAdData(ad);
        ad.put("vDtl", new JSONObject("{\"pgt\":{\"pgtd\":{\"25\":\"x\"}}}"));
        try {
            AdDataParser.parseAdData(ad);
            fail();
        } catch (JSONException expected) {
            // the whole parse stops
        }
    }
}
