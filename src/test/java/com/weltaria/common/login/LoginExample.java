package com.weltaria.common.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.tallara.dbtlogin.DBTLoginActivity;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Does the part of the host's login facade, which is not in this SDK: it loads the login plug-in
 * DBTLoginManagerImp, signs in and reads the user. Not a test; run it with
 * mvn -q test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @BeforeClass
    public static void backend() {
        // Prints where the stub listens, so the run's requests can be followed.
        System.out.println("backend stand-in on " + Backend.start().url());
    }

    @Test
    public void run() throws Exception {
        GameStart.streamLog();
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // The plug-in is loaded by name through reflection and used only through LoginManagerBase.
        LoginManagerBase plugin = (LoginManagerBase) Class.forName("com.weltaria.common.login.DBTLoginManagerImp")
                .getDeclaredConstructor().newInstance();
        plugin.init();
        // A one-element array lets the anonymous callback hand back the user; a captured local
        // must be effectively final.
        final UserInfo[] signedIn = new UserInfo[1];
        plugin.login(game, info -> System.out.println("login starts on channel " + info.getChannel()), new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                signedIn[0] = userInfo;
                System.out.println("login succeeded: " + new Gson().toJson(userInfo));
            }

            @Override
            public void onLoginFail(int code, String msg) {
                System.out.println("login failed: " + code + " " + msg);
            }
        });
        // the host runs the login screen the plug-in opened
        Robolectric.buildActivity(DBTLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Advances the main looper by one second so that the login screen's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The outcome is not checked; a failed login is only printed.
        Backend.waitFor(() -> signedIn[0] != null, 10000);
        System.out.println("getUserInfo: " + new Gson().toJson(plugin.getUserInfo(game)));
        System.out.println("getCurrentUserInfo: " + new Gson().toJson(plugin.getCurrentUserInfo(game)));
        plugin.overrideUserInfo(game, signedIn[0].openId);
        // A fixed one-second pause lets the work that overrideUserInfo started finish before the
        // run ends.
        Backend.waitFor(() -> false, 1000);
    }
}
