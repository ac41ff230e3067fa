/*
 * Checks OnlineParams against the shared backend stub: the startup sync of both parameter sources,
 * the retry on a reply outside the protocol, and the encryption helpers on their own. The second
 * test swaps the stub's ops_params.json and restores it in finally, so later tests see the normal
 * data even when its assertion fails.
 */
package com.weltaria.common.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamsTest {

    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Test
    public void startSyncsBothSourcesFromTheBackend() {
        // Nothing here starts the sync; the test polls for up to 10 s until values from both
        // sources and the enabled flag appear.
        assertTrue(Backend.waitFor(() -> "100".equals(OnlineParams.getParam("AdReportRatio"))
                && "100".equals(OnlineParams.getAllParams().get("UIAndElementRatio"))
                && OnlineParams.getInstance().isSyncEnabled(), 10000));
        assertEquals("hello from the remote config", OnlineParams.getParam("welcome_text"));
        Map<String, String> all = OnlineParams.getAllParams();
        assertEquals("100", all.get("UIAndElementRatio"));
        assertEquals("hello from the remote config", all.get("welcome_text"));
        // the query went out as ENCODE_DATA, and the parameters were kept for the next start
        List<BackendStub.Received> queries = backend.received("/OpsServ/query.do");
        // The last query is checked because more than one may have gone out.
        assertTrue(queries.get(queries.size() - 1).payload.contains("\"pkg\":\"com.weltaria.game\""));
        assertTrue(UserApp.curApp().getSharedPreferences("onlineSp", 0).getString("onlineJson", "").contains("AdReportRatio"));
        assertEquals(5000, OnlineParams.getRetryDelayMillis());
    }

    @Test
    public void replyOutsideTheProtocolIsRetried() {
        // Serving the text null as the parameter data is expected to trigger the retry line logged
        // below.
        backend.setData("ops_params.json", "null");
        try {
            OnlineParams.getInstance().refresh();
            assertTrue(Backend.waitFor(() -> Backend.logged("DBT-OnlineParams", "json解析数据为空，准备重试"), 10000));
        } finally {
            backend.setData("ops_params.json", "{\"AdReportRatio\":\"100\",\"UIAndElementRatio\":\"100\"}");
        }
    }

    @Test
    public void envelopeRoundTrip() throws Exception {
        String json = "{\"pkg\":\"com.weltaria.game\",\"text\":\"中文 +/=\"}";
        String param = EncryptUtil.encryptParams(json);
        // The input holds +, / and =, yet the output may use only letters, digits, _ and -.
        assertTrue(param.matches("[A-Za-z0-9_-]+"));
        String reply = AesUtil.encrypt(json, "AES_KEY_16_BYTES", "0000000000000000");
        assertEquals(json, AesUtil.decrypt(reply, "AES_KEY_16_BYTES", "0000000000000000"));
        try {
            // A different key with a null IV must raise IllegalArgumentException rather than
            // return text.
            AesUtil.decrypt(reply, "AES_KEY_PLACEHOLDER", null);
            throw new AssertionError("decrypted with the wrong key");
        } catch (IllegalArgumentException expected) {
            // a reply of another key is refused
        }
    }
}
