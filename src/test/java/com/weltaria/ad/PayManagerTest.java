/*
 * Tests the pay plug-in against a backend started once per class: guest login and the session
 * check it sends, repeated logins, a login whose check cannot reach the server, orders and their
 * stored status, an unconfigured product, and the exit dialog. Before each test a new game
 * Activity is built, the plug-in is initialized in its two steps, and a listener copies the latest
 * pay result into outcome. Asynchronous callbacks are awaited with Backend.waitFor, which polls a
 * condition until it holds or the time limit passes.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;

import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.game.MainGameAct;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.uc.gamesdk.UCGameSdk;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private static BackendStub backend;
    private MainGameAct game;
    /**
     * Latest pay result: [0] is "paid" or "failed", [1] the order id, [2] the trade id on success
     * or the message on failure; each callback overwrites all three.
     */
    private final String[] outcome = new String[3];

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Before
    public void pay() {
        game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // the pay framework starts the plug-in with the game and after its first scene
        PayManager.getInstance().init(game);
        PayManager.getInstance().initInGameFirstSceneLoadEnd(game);
        // Runs the main-thread work posted by the two init calls before the listener is set and
        // the test body starts.
        ShadowLooper.idleMainLooper();
        PayManager.getInstance().setPayResultListener(new PayManagerCom.PayResultListener() {
            @Override
            public void onPaySucceed(String orderId, String tradeId) {
                outcome[0] = "paid";
                outcome[1] = orderId;
                outcome[2] = tradeId;
            }

            @Override
            public void onPayFailed(String orderId, String msg) {
                outcome[0] = "failed";
                outcome[1] = orderId;
                outcome[2] = msg;
            }
        });
        // Every test starts with the SDK answering orders as unpaid; only the order test switches
        // it to paid.
        UCGameSdk.defaultSdk().answerPaid(false);
    }

    /**
     * Reads the status column of the order's row in the pay database, or -1 when no row matches;
     * the tests expect 2 after a failed payment and 1 after a paid one. try-with-resources closes
     * the cursor on both paths.
     */
    private static int orderStatus(String orderId) {
        try (Cursor c = PaySqliteHelper.getInstance(UserApp.curApp()).getReadableDatabase()
                .query(PaySqliteHelper.TABLE, new String[]{"status"}, "order_id = ?", new String[]{orderId}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void guestSignsInAndTheSessionIsChecked() throws Exception {
        final UserInfo[] user = new UserInfo[1];
        PayManager.getInstance().thirdUserLogin(new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }

            @Override
            public void onLoginFail(int code, String msg) {
            }
        });
        // signed in once the account server has verified the session
        assertTrue(Backend.waitFor(() -> user[0] != null, 10000));
        assertTrue(user[0].userId.startsWith("sid_"));
        assertEquals("游客", user[0].nickName);
        // The first wait only needs any session check to arrive; the second needs one whose JSON
        // sid field equals this login's user id.
        assertTrue(Backend.waitFor(() -> !backend.received("/sg/cp/sgaccount.verifySession").isEmpty(), 10000));
        assertTrue(Backend.waitFor(() -> backend.received("/sg/cp/sgaccount.verifySession").stream()
                .anyMatch(r -> r.payload.contains("\"sid\":\"" + user[0].userId + "\"")), 10000));
        String body = backend.received("/sg/cp/sgaccount.verifySession").stream()
                .filter(r -> r.payload.contains(user[0].userId)).findFirst().get().payload;
        assertTrue(body, body.contains("\"gameId\":123456"));
        // The check is signed with the lowercase hex MD5 of "sid=" plus the user id, followed by
        // the key literal.
        assertTrue(body.contains(EncryptUtilTestAccess.md5("sid=" + user[0].userId + "weltaria-ali-api-key")));
    }

    @Test
    public void aSecondLoginAnswersTheSameCallbackOncePerSession() {
        final java.util.List<String> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                sessions.add(userInfo.userId);
            }

            @Override
            public void onLoginFail(int code, String msg) {
            }
        };
        PayManager.getInstance().thirdUserLogin(callback);
        PayManager.getInstance().thirdUserLogin(callback);
        // At least two successes are awaited, then a waitFor on a condition that never holds
        // serves as a one-second pause so late duplicate callbacks can arrive; equal set and list
        // sizes prove no user id was reported twice.
        assertTrue(Backend.waitFor(() -> sessions.size() >= 2, 10000));
        Backend.waitFor(() -> false, 1000);
        assertEquals(sessions.toString(), new java.util.HashSet<>(sessions).size(), sessions.size());
    }

    @Test
    public void sessionTheAccountServerCannotVerifyIsAFailedLogin() {
        final String[] failed = new String[1];
        // Points the backend host property at localhost port 9 so the session check cannot reach
        // the running backend; the finally block calls Backend.start() again for later tests.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, "http://localhost:9");
        try {
            PayManager.getInstance().thirdUserLogin(new LoginCallback() {
                @Override
                public void onLoginSuccess(UserInfo userInfo) {
                    // the start's own login, verified before the server went away, may land here
                }

                @Override
                public void onLoginFail(int code, String msg) {
                    failed[0] = msg;
                }
            });
            assertTrue(Backend.waitFor(() -> failed[0] != null, 10000));
            assertEquals("登录失败", failed[0]);
        } finally {
            Backend.start();
        }
    }

    @Test
    public void unpaidOrderFailsAfterTheQueryAndAPaidOneSucceeds() {
        final String[] order = new String[1];
        // With the SDK answering unpaid, the order gets a DBT id, its status is queried, failure
        // is reported with that id and status 2 is stored; the newOrder request carries the
        // product name configured for gem_60.
        PayManager.getInstance().newOrderInfo("gem_60", "shop", value -> order[0] = value);
        assertTrue(Backend.waitFor(() -> "failed".equals(outcome[0]), 10000));
        assertTrue(order[0].startsWith("DBT"));
        assertEquals(order[0], outcome[1]);
        assertEquals(2, orderStatus(order[0]));
        assertTrue(backend.received("/PayServer/pay/query.do").stream().anyMatch(r -> r.payload.contains(order[0])));
        assertTrue(backend.received("/PayServer/pay/newOrder.do").stream()
                .anyMatch(r -> r.payload.contains("\"productName\":\"60钻石\"")));

        // Now answered as paid: gem_300 succeeds with a trade id starting "uc" and its row reads
        // 1.
        UCGameSdk.defaultSdk().answerPaid(true);
        PayManager.getInstance().newOrderInfo("gem_300", "shop", value -> order[0] = value);
        assertTrue(Backend.waitFor(() -> "paid".equals(outcome[0]), 10000));
        assertEquals(order[0], outcome[1]);
        assertTrue(outcome[2].startsWith("uc"));
        assertEquals(1, orderStatus(order[0]));
    }

    @Test
    public void productWithoutANameFails() {
        // An id with no configured product name fails through the listener, with the configuration
        // warning as the message.
        PayManager.getInstance().newOrderInfo("no_such_item", "shop", value -> { });
        assertTrue(Backend.waitFor(() -> outcome[0] != null, 10000));
        assertEquals("failed", outcome[0]);
        assertEquals("警告,购买商品未配置,平台组程序员修改", outcome[2]);
    }

    @Test
    public void exitEndsTheGameWhenConfirmed() {
        PayManager.getInstance().exit(game);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling leaves the Activity running; a second exit opens a new dialog, and only
        // confirming it finishes the game. Each idle runs the click's queued main-thread work
        // before isFinishing is read.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!game.isFinishing());
        PayManager.getInstance().exit(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
    }

    /** The MD5 the session check is signed with, written out as the channel documents it. */
    static class EncryptUtilTestAccess {
        /**
         * Lowercase hex of the MD5 of the UTF-8 bytes, two digits per byte; the & 0xff first turns
         * a negative byte into 0..255, so byte -1 prints as "ff" rather than a sign-extended
         * value.
         */
        static String md5(String s) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
