/*
 * Tests the privacy-update notice driven by the online parameter privacy_update_info, whose
 * version is compared with the one stored in shared preferences after consent. A first start is
 * agreed to. Later starts then show the update notice, record its version and stay quiet until a
 * newer version is served. A newer version, together with a stored permission list, brings back
 * the full consent dialog with the update text mixed in.
 */
package com.lorlatra.common.dbtprivacy;

import static com.lorlatra.common.dbtprivacy.PrivacyTest.click;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.consent;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.shown;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.startGame;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weltaria.common.UserApp;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyUpdateTest {

    private static BackendStub backend;

    @BeforeClass
    public static void online() {
        backend = Backend.start();
        // Version 3 is served from the first fetch, before any game starts.
        backend.setData("ops_params.json", "{\"privacy_update_info\":{\"version\":3,\"content\":\"新增了截图分享功能\"}}");
    }

    private static void setOnline(String json) {
        backend.setData("ops_params.json", json);
        // Changes what the stub serves and asks the parameters to refetch; the caller still waits
        // for the new value before relying on it.
        OnlineParams.getInstance().refresh();
    }

    @Test
    public void newerPrivacyUpdateShowsTheNoticeOnceAccepted() {
        startGame();
        click(shown(), "privacy_agree");
        // The update is checked only on a later start, so the test waits until the fetched
        // parameter holds a version.
        assertTrue(Backend.waitFor(() -> OnlineParams.getParam("privacy_update_info").contains("version"), 10000));

        MainGameAct act = startGame();
        Dialog d = shown();
        assertEquals("隐私政策更新", view(d, "privacy_title").getText().toString());
        assertTrue(view(d, "privacy_content").getText().toString().contains("新增了截图分享功能"));
        click(d, "privacy_agree");
        assertEquals(1, consent(act));
        // Agreeing stores the served version, 3, under this key; 0 would mean nothing was stored.
        assertEquals(3, UserApp.curApp().getSharedPreferences("DBTSharedPreferences", 0)
                .getInt("DBT_PRIVACY_UPDATE_VERSION_KEY", 0));
        startGame();
        // The served version matches the stored one, so no notice is shown.
        assertNull(shown());

        // an upgrade of the permissions mixes the new ones into the consent dialog itself
        setOnline("{\"privacy_update_info\":{\"version\":4,\"content\":\"调整了说明\"}}");
        assertTrue(Backend.waitFor(() -> OnlineParams.getParam("privacy_update_info").contains("\"version\":4"), 10000));
        // Records only one permission as already described; with version 4 served, the next start
        // shows the full consent dialog with the update text instead of the short notice.
        UserApp.curApp().getSharedPreferences("DBTSharedPreferences", 0).edit()
                .putString("privacy_described_permissions", "android.permission.READ_EXTERNAL_STORAGE").commit();
        startGame();
        d = shown();
        assertEquals("用户协议与隐私政策", view(d, "privacy_title").getText().toString());
        String text = view(d, "privacy_content").getText().toString();
        assertTrue(text.contains("调整了说明") && text.contains("•相机：拍摄头像和扫码"));

        // refused twice, the game ends; the next start asks again
        act = startGame();
        // Two declines in a row: the first leads to the reminder, and the second finishes the
        // screen.
        click(shown(), "privacy_decline");
        click(shown(), "privacy_decline");
        assertTrue(act.isFinishing());
        // After the refusal, the next start shows the consent dialog again.
        startGame();
        assertEquals("用户协议与隐私政策", view(shown(), "privacy_title").getText().toString());
    }

}
