/*
 * Checks the shared SDK manager: while one start is pending, further adapters are queued and all
 * answered from a single start, and a start that fails for lack of an app id does not block the
 * next start. The first test delays the SDK's answer by 300 ms with answerAfter, so later handle
 * calls arrive during the pending start. The finally block puts the delay back to 0. Starts are
 * counted from the manager's DAU-DEBUG log lines. AliSdkManager.getInstance() returns one shared
 * instance, so the second test clears its init flag at the end.
 */
package com.jh.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.config.AdzConfig;
import com.jh.config.AdzConfig3;
import com.jh.config.SplashAdzConfig;
import com.jh.view.BannerContainer;
import com.weltaria.game.MainGameAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sirius.nga.NGASDKFactory;

@RunWith(RobolectricTestRunner.class)
public class AliSdkInitTest {

    @BeforeClass
    public static void plainLogs() {
        // Set once in @BeforeClass, before either test runs or logs anything.
        System.setProperty("ShowLog", "true");
    }

    @Test
    public void sdkStartsOnceAndAnswersEveryCallerThatAskedMeanwhile() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        BannerContainer container = new BannerContainer(act);
        FrameLayout root = new FrameLayout(act);
        act.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        act.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdAdaptersTest.Events splashEvents = new AdAdaptersTest.Events();
        AdAdaptersTest.Events intersEvents = new AdAdaptersTest.Events();
        NGASDKFactory.answerAfter(300);
        try {
            // a banner only starts the SDK; the splash and the interstitial wait for it
            assertFalse(new BannerAd(container, act, new AdzConfig3(), AdAdaptersTest.plat("nga-app,banner-1"), new AdAdaptersTest.Events()).handle(0));
            assertTrue(new AliSplashAd(root, act, new SplashAdzConfig(), AdAdaptersTest.plat("nga-app,splash-1"), splashEvents).handle(0));
            AliInterstitialAd inters = new AliInterstitialAd(act, new AdzConfig(), AdAdaptersTest.plat("nga-app,insert-1"), intersEvents);
            inters.handle(0);
            // Two simulated seconds pass the 300 ms delay, so the pending answer and the queued
            // callbacks all run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The splash was shown as soon as the SDK answered; the interstitial only loaded,
            // because startShowAd was never called.
            assertEquals("[success, show]", splashEvents.toString());
            assertEquals("[success]", intersEvents.toString());
            assertTrue(inters.isLoaded());
            // Once the SDK has started, a new banner's handle returns true.
            assertTrue(new BannerAd(container, act, new AdzConfig3(), AdAdaptersTest.plat("nga-app,banner-1"), new AdAdaptersTest.Events()).handle(0));
        } finally {
            NGASDKFactory.answerAfter(0);
        }
        // Exactly one start line for the three adapters shows that the SDK was started only once.
        long starts = ShadowLog.getLogsForTag("DAU-DEBUG").stream().filter(l -> l.msg.contains("AliSdkManager appid : nga-app")).count();
        assertEquals(1, starts);
    }

    @Test
    public void aStartWithoutAnAppIdFailsAndTheNextOneStillStarts() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // The empty app id makes the first start fail; the answers list then shows the second call
        // still starts and that both answers come in call order.
        AliSdkManager.getInstance().init(act, "", listener(answers, "first"));
        AliSdkManager.getInstance().init(act, "nga-app", listener(answers, "second"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[first failed, second started]", answers.toString());
        AliSdkManager.getInstance().setInit(false);   // the other test starts it afresh
    }

    /**
     * Both listeners append "<name> started" or "<name> failed" to one shared list, so the test
     * can check the order of answers across callers.
     */
    private static AliSdkManager.InitListener listener(final List<String> answers, final String name) {
        return new AliSdkManager.InitListener() {
            @Override
            public void onInitSucceed() {
                answers.add(name + " started");
            }

            @Override
            public void onInitFail() {
                answers.add(name + " failed");
            }
        };
    }
}
