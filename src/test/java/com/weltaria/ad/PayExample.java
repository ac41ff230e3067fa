/*
 * Runs the pay plug-in once from start to exit inside Robolectric, printing each step instead of
 * asserting anything. A fresh game Activity is built and a result listener is registered. Then
 * init and initInGameFirstSceneLoadEnd run in that order before login, and the main looper is
 * idled so posted login work runs before the order is placed. The run waits up to 10 s for either
 * pay outcome, then opens the exit dialog and confirms it.
 */
package com.weltaria.ad;

import android.app.AlertDialog;

import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.UserInfo;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the part of the host's pay framework, which is not in this SDK: it starts the UC pay
 * plug-in PayManager, signs the player in, buys a product and exits. Not a test; run it with
 * mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @BeforeClass
    public static void backend() {
        // Started once per class, before any Activity is built, so the plug-in's requests find a
        // server at the printed url.
        System.out.println("backend stand-in on " + Backend.start().url());
    }

    @Test
    public void run() {
        GameStart.streamLog();
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        PayManagerCom pay = PayManager.getInstance();
        // A one-element array lets the anonymous listener set a flag from inside; success and
        // failure both set it, so the wait below ends on either outcome.
        final boolean[] done = new boolean[1];
        pay.setPayResultListener(new PayManagerCom.PayResultListener() {
            @Override
            public void onPaySucceed(String orderId, String tradeId) {
                System.out.println("paid: order " + orderId + " trade " + tradeId);
                done[0] = true;
            }

            @Override
            public void onPayFailed(String orderId, String msg) {
                System.out.println("not paid: order " + orderId + " " + msg);
                done[0] = true;
            }
        });
        pay.init(game);
        pay.initInGameFirstSceneLoadEnd(game);
        pay.thirdUserLogin(new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                System.out.println("signed in: " + userInfo.userId + " " + userInfo.nickName);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                System.out.println("sign-in failed: " + code + " " + msg);
            }
        });
        ShadowLooper.idleMainLooper();
        pay.newOrderInfo("gem_60", "shop", orderNo -> System.out.println("order: " + orderNo));
        // The boolean result is ignored, so exit still runs if no pay answer came within 10000 ms.
        Backend.waitFor(() -> done[0], 10000);
        pay.exit(game);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("exit asks: " + org.robolectric.Shadows.shadowOf(ask).getMessage());
        // Confirms with the positive button; the idle after it runs the queued main-thread work
        // before isFinishing is printed.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("game finishing: " + game.isFinishing());
    }
}
