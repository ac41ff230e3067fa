/*
 * Exercises the login flow: the manager opening the login screen, guest sign-in through the stub
 * server, the failure paths, and two helpers. The login helper calls DbtLoginManager.login, takes
 * the intent that was started, and builds the login activity from it, so each test drives the real
 * screen. Result records whichever callback fires. The After method restarts the stub and clears
 * the two system properties, so host and login-type overrides do not carry into the next test. The
 * last two tests cover login-type resolution and the progress-dot animation.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.tallara.dbtlogin.net.DBTNetResultBean;
import com.tallara.dbtlogin.net.ErrorCode;
import com.tallara.dbtlogin.net.NetCallback;
import com.tallara.dbtlogin.net.NetClient;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.LoginListener;
import com.weltaria.common.login.LoginTypeHelper;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.net.HostHelper;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @After
    public void reset() {
        Backend.start();
        System.clearProperty("AppVerType");
        System.clearProperty("AppLoginType");
    }

    /**
     * Records the callback outcome: user is set only on success and code and msg only on failure,
     * so a test can tell which callback ran by which fields stay at null or 0.
     */
    static class Result implements LoginCallback {
        UserInfo user;
        int code;
        String msg;

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onLoginFail(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /** Starts a login on the game and returns the login screen it opened. */
    private static ActivityController<DBTLoginActivity> login(MainGameAct game, Result result, LoginListener listener) {
        DbtLoginManager.getInstance().login(game, 1, "app-1", listener, result);
        // Robolectric records the activity the manager starts instead of launching it, so the test
        // reads the intent and builds the screen itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DBTLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DBTLoginActivity.class, intent).setup();
    }

    @Test
    public void guestSignsInAndTheServerKeepsTheUser() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        Result result = new Result();
        // A one-element array so the lambda can hand back the info it receives.
        LoginListener.LoginInfo[] started = new LoginListener.LoginInfo[1];
        DBTLoginActivity screen = login(game, result, info -> started[0] = info).get();
        assertEquals("guest", started[0].getChannel());
        assertTrue(started[0].getParams().contains("\"appId\":\"app-1\""));
        // Advancing the main looper by one second runs the tasks the screen posted to the main
        // thread before the network reply is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Backend.waitFor(() -> result.user != null, 10000));
        assertTrue(screen.isFinishing());
        assertTrue(result.user.openId.startsWith("guest_"));
        assertTrue(result.user.nickName.startsWith("游客"));
        // Right after sign-in, getCurrentUserInfo and getUserInfo both return the user just
        // delivered to the callback.
        assertEquals(result.user.userId, DbtLoginManager.getInstance().getCurrentUserInfo(game).userId);
        assertEquals(result.user.userId, DbtLoginManager.getInstance().getUserInfo(game).userId);
        assertTrue(backend.received("/LoginServer/user/login.do").get(0).payload.contains("\"channel\":\"guest\""));

        // Clearing the DbtLogin preferences removes the locally kept user, so getUserInfo can only
        // become non-null again through the server refresh below.
        UserApp.curApp().getSharedPreferences("DbtLogin", 0).edit().clear().commit();
        DbtLoginManager.getInstance().refreshUserInfo(game, result.user.openId);
        assertTrue(Backend.waitFor(() -> DbtLoginManager.getInstance().getUserInfo(game) != null, 10000));
        assertEquals(result.user.userId, DbtLoginManager.getInstance().getUserInfo(game).userId);
    }

    @Test
    public void cancelEmptyRequestAndServerErrorEachFail() throws Exception {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // the player comes back from the channel's screen and taps away
        Result cancelled = new Result();
        ActivityController<DBTLoginActivity> screen = login(game, cancelled, null);
        screen.pause().resume();
        // The tap comes after a 2100 ms real-time wait; the test expects it to end the login as a
        // cancel.
        Thread.sleep(2100);
        ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(2, cancelled.code);   // a cancel, not a failure (1)
        assertEquals("用户取消登录", cancelled.msg);

        Result empty = new Result();
        DbtLoginManager.getInstance().login(game, 1, "app-1", null, empty);
        // A bare intent with no login extras makes the screen fail the pending login, whose
        // callback is the one registered just above.
        Robolectric.buildActivity(DBTLoginActivity.class, new Intent(game, DBTLoginActivity.class)).setup();
        assertEquals("intent login is empty", empty.msg);

        // From here the host points at a closed port; the After method undoes this.
        System.setProperty(HostHelper.BACKEND_HOST_KEY, "http://127.0.0.1:1");
        Result offline = new Result();
        login(game, offline, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Backend.waitFor(() -> offline.msg != null, 10000));
        // A connection failure is expected to report code -1 and deliver no user.
        assertEquals(-1, offline.code);
        assertNull(offline.user);

        // a reply that is not JSON, such as an error page, is a server error
        Backend.start();
        final String[] failed = new String[1];
        // Asking for an HTML page gives NetClient a reply body that is not JSON; the test expects
        // onFail with SERVER_ERR's code and not onSuccess.
        NetClient.request(new java.util.HashMap<String, String>(), backend.url(), "/pages/terms.html", DBTNetResultBean.class,
                new NetCallback<DBTNetResultBean>() {
                    @Override
                    public void onSuccess(DBTNetResultBean resultBean) {
                        failed[0] = "success";
                    }

                    @Override
                    public void onFail(String errCode, String errMsg) {
                        failed[0] = errCode;
                    }
                });
        assertTrue(Backend.waitFor(() -> failed[0] != null, 10000));
        assertEquals(ErrorCode.SERVER_ERR.code, failed[0]);
    }

    @Test
    public void loginTypeFollowsTheSettingUnlessTheButtonIsHidden() {
        // Without overrides the type is 30; AppVerType GAME_HIDDEN_LOGIN_BTN forces 0, and an
        // explicit AppLoginType of 2 then takes precedence over that.
        assertEquals(30, LoginTypeHelper.getLoginType(UserApp.curApp()));
        System.setProperty("AppVerType", "GAME_HIDDEN_LOGIN_BTN");
        assertEquals(0, LoginTypeHelper.getLoginType(UserApp.curApp()));
        System.setProperty("AppLoginType", "2");
        assertEquals(2, LoginTypeHelper.getLoginType(UserApp.curApp()));
    }

    @Test
    public void progressDotsLightInTurnUntilStopped() {
        DBTLoginProgressView dots = new DBTLoginProgressView(UserApp.curApp());
        // The lit-dot drawable id is looked up by name so that each child's drawable can be
        // compared with it.
        int on = UserApp.curApp().getResources().getIdentifier("dbtlogin_progress_on", "drawable", "com.weltaria.game");
        dots.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int lit = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == on) {
                lit++;
            }
        }
        // After one second some dots, but not all, are lit, showing that they light in turn and
        // not together.
        assertTrue(lit > 0 && lit < dots.getChildCount());
        dots.stop();
        final int before = lit;
        // Five more seconds after stop leave the lit count unchanged, showing that the animation
        // has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int after = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == on) {
                after++;
            }
        }
        assertEquals(before, after);
    }
}
