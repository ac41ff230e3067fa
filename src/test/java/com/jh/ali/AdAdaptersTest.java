/*
 * Drives the NGA ad adapters for splash, interstitial, video, native banner, banner and the API
 * splash on a real MainGameAct under Robolectric, against a local test backend. Each test records
 * what an adapter reports through an Events listener and compares the order as a string. It
 * advances the main looper's clock to cover timeouts, intervals and play times. The tests also
 * check statistics log lines captured by Backend, and how the request interval, the daily show
 * count and the banner close time refuse later requests.
 */
package com.jh.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.config.AdzConfig3;
import com.jh.config.BannerAdzConfig;
import com.jh.config.SplashAdzConfig;
import com.jh.config.VideoAdConfig;
import com.jh.listener.AdCoreListener;
import com.jh.listener.AdEventListener;
import com.jh.listener.InterstitialCoreListener;
import com.jh.view.BannerContainer;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sirius.nga.NGASDKFactory;

/** The NGA adapters driven as the mediation core would, on the game's Activity. */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

    /** What the core hears, in order. */
    static class Events implements InterstitialCoreListener, AdEventListener, AdCoreListener {
        /**
         * Each callback appends a short name, so toString gives the events in order, for example
         * [success, show, close].
         */
        final List<String> list = new ArrayList<>();

        public void onReceiveAdFailed(AdPlatformBase adapter, String error) {
            list.add("fail:" + error);
        }

        public void onReceiveAdSuccess(AdPlatformBase adapter) {
            list.add("success");
        }

        public void onShowAd(AdPlatformBase adapter) {
            list.add("show");
        }

        public void onClickAd(AdPlatformBase adapter) {
            list.add("click");
        }

        public void onCloseAd(AdPlatformBase adapter) {
            list.add("close");
        }

        public void onVideoStarted(AdPlatformBase adapter) {
            list.add("started");
        }

        public void onVideoCompleted(AdPlatformBase adapter) {
            list.add("completed");
        }

        public void onVideoRewarded(AdPlatformBase adapter, String reward) {
            list.add("rewarded");
        }

        public void onCloseVideoAd(AdPlatformBase adapter) {
            list.add("closed");
        }

        @Override
        public String toString() {
            return list.toString();
        }
    }

    private MainGameAct act;
    private final Events events = new Events();

    @BeforeClass
    public static void backend() {
        // Starts the test backend once for the whole class.
        Backend.start();
    }

    @Before
    public void start() {
        // setup() runs create, start and resume, so the Activity is on screen before the SDK is
        // initialised with it.
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        AliSdkManager.getInstance().init(act, "nga-app");
        // Init is asynchronous, so each test fails early if the SDK is not ready within five
        // seconds.
        assertTrue(Backend.waitFor(() -> AliSdkManager.getInstance().isInit(), 5000));
    }

    /**
     * ids is a comma-separated list such as nga-app,splash-1, set as the platform's ad ids; platId
     * stays 654 unless a test changes it.
     */
    static AdPlatConfig plat(String ids) {
        AdPlatConfig plat = new AdPlatConfig();
        plat.platId = 654;
        plat.adIdVals = ids;
        return plat;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that span, so
        // delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    private FrameLayout root() {
        // Adds a fresh full-size FrameLayout over the content, so each splash gets an empty
        // parent.
        FrameLayout root = new FrameLayout(act);
        act.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Test
    public void splashShowsInTheRootAndFailsByTimeoutWithoutAnAnswer() {
        FrameLayout root = root();
        assertTrue(new AliSplashAd(root, act, new SplashAdzConfig(), plat("nga-app,splash-1"), events).handle(0));
        Backend.waitFor(() -> events.list.contains("show"), 3000);
        // Tapping the ad's view reports a click and tapping the skip text closes the ad; the
        // splash then removes itself from root.
        GameStart.Screen.find(root, "NGA 开屏广告").performClick();
        GameStart.Screen.find(root, "跳过").performClick();
        assertEquals("[success, show, click, close]", events.toString());
        assertEquals(0, root.getChildCount());

        Events late = new Events();
        // The SDK's answer is held back 6 s, longer than the timeout, which has fired by 5.1 s.
        NGASDKFactory.answerAfter(6000);
        try {
            assertTrue(new AliSplashAd(root, act, new SplashAdzConfig(), plat("nga-app,splash-1"), late).handle(0));
            idle(5100);
            assertEquals("[fail:request timeout]", late.toString());
            // Two more seconds take the clock past the 6 s answer; the list is unchanged, so an
            // answer that comes after the timeout adds no event.
            idle(2000);
            assertEquals("[fail:request timeout]", late.toString());
            assertEquals(0, root.getChildCount());
        } finally {
            // Resetting the delay in finally keeps it out of later tests even when an assertion
            // fails.
            NGASDKFactory.answerAfter(0);
        }
        // The timeout is also reported to statistics as dbt_ad_timeout.
        assertTrue(Backend.logged("DBT-StatisticHelper", "dbt_ad_timeout"));
    }

    @Test
    public void interstitialLoadsShowsClosesAndKeepsItsLimits() {
        AdPlatConfig plat = plat("nga-app,insert-1");
        // A 30 s request interval, so a second request made right away is refused.
        plat.reqInter = 30;
        plat.timesLimit = "0,0,1,0";
        AdzConfig zone = new AdzConfig();
        zone.adzId = "inters-1";
        AliInterstitialAd inters = new AliInterstitialAd(act, zone, plat, events);
        inters.handle(0);
        Backend.waitFor(inters::isLoaded, 3000);
        idle(600);   // a fast answer reaches the core half a second late
        assertEquals("[success]", events.toString());
        inters.startShowAd();
        idle(10);
        // Showing the ad uses it up.
        assertFalse(inters.isLoaded());
        // Cancelling the shown dialog is what closes the ad.
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertEquals("[success, show, close]", events.toString());
        // whole seconds: a show and close a moment apart may straddle one
        assertTrue(Backend.logged("DBT-StatisticHelper", "dbt_ad_close, properties:{duration=0")
                || Backend.logged("DBT-StatisticHelper", "dbt_ad_close, properties:{duration=1"));

        // within the request interval
        inters.handle(0);
        // Refused because it falls inside the 30 s interval.
        assertTrue(inters.isLoadFaile());
        // a new adapter has no interval yet, but today's one show is used up
        Events next = new Events();
        AliInterstitialAd other = new AliInterstitialAd(act, zone, plat, next);
        other.handle(0);
        assertTrue(other.isLoadFaile());
        idle(1000);
        // Refusals are silent: a second later the new listener has still heard nothing.
        assertEquals("[]", next.toString());
    }

    @Test
    public void videoReportsStartCompletionRewardAndCloseInOrder() {
        AliVideoAd video = new AliVideoAd(act, new VideoAdConfig(), plat("nga-app,video-1"), events);
        assertTrue(video.handle(0));
        assertTrue(Backend.waitFor(video::isLoaded, 3000));
        video.startShowAd();
        idle(3100);   // played to the end
        ShadowDialog.getLatestDialog().cancel();
        idle(200);
        // A full play reports started, completed and rewarded, then closed once the dialog goes.
        assertEquals("[success, started, completed, rewarded, closed]", events.toString());
        assertFalse(video.isLoaded());   // played: a new request is needed

        Events skipped = new Events();
        AliVideoAd early = new AliVideoAd(act, new VideoAdConfig(), plat("nga-app,video-1"), skipped);
        early.handle(0);
        Backend.waitFor(early::isLoaded, 3000);
        early.startShowAd();
        // Closed after 1 s of a 3 s play: started and completed are still reported, but no reward.
        idle(1000);
        ShadowDialog.getLatestDialog().cancel();
        idle(200);
        assertEquals("[success, started, completed, closed]", skipped.toString());
    }

    @Test
    public void bannersShowInTheContainerAndACloseHoldsThemBack() {
        BannerContainer container = new BannerContainer(act);
        act.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        Events nativeEvents = new Events();
        AliNativeBanner nativeBanner = new AliNativeBanner(container, act, new BannerAdzConfig(), plat("nga-app,native-1"), nativeEvents);
        assertTrue(nativeBanner.handle(0));
        // the icon comes from the backend through Volley
        assertTrue(Backend.waitFor(() -> nativeEvents.list.contains("show"), 5000));
        assertEquals("[success, show]", nativeEvents.toString());
        Events iconOnly = new Events();
        // An ad with only an icon also reaches show.
        assertTrue(new AliNativeBanner(new BannerContainer(act), act, new BannerAdzConfig(), plat("nga-app,icon-only"), iconOnly).handle(0));
        assertTrue(Backend.waitFor(() -> iconOnly.list.contains("show"), 5000));
        ((View) GameStart.Screen.find(container, "星辰冒险").getParent()).performClick();
        // The click lands on the title's parent view, and the listener hears it.
        assertEquals("[success, show, click]", nativeEvents.toString());
        // The native banner carries its ad label text.
        assertTrue(GameStart.Screen.find(container, "广告") != null);

        AdzConfig3 zone = new AdzConfig3();
        // Sets a 20 s close time.
        zone.banCloseTime = 20;
        BannerAd banner = new BannerAd(container, act, zone, plat("nga-app,banner-1"), events);
        assertTrue(banner.handle(0));
        Backend.waitFor(() -> events.list.contains("show"), 3000);
        assertTrue(GameStart.Screen.find(container, "NGA 横幅广告") != null);
        GameStart.Screen.find(container, "×").performClick();
        assertEquals("[success, show, close]", events.toString());
        // Tapping × closes the banner and empties the container.
        assertEquals(0, container.getChildCount());
        // the user closed a banner: none for the close time
        assertFalse(new BannerAd(container, act, zone, plat("nga-app,banner-1"), new Events()).handle(0));
        // Moving the recorded close time back 21 s, past the 20 s banCloseTime, lets a new banner
        // load.
        AliSdkManager.closeBannerTime -= 21000;
        assertTrue(new BannerAd(container, act, zone, plat("nga-app,banner-1"), new Events()).handle(0));
    }

    @Test
    public void dbtSplashRunsTheApiSplashFullScreen() {
        AdPlatConfig plat = plat("");
        plat.platId = 521;   // API source 21: the full-screen splash, ids "1,1"
        DbtSplashAd splash = new DbtSplashAd(root(), act, new SplashAdzConfig(), plat, events);
        assertTrue(splash.handle(0));
        assertTrue(Backend.waitFor(() -> events.list.contains("show"), 8000));
        // The full-screen splash is looked up in the whole window, not in root.
        View skip = GameStart.Screen.find(act.getWindow().getDecorView(), "跳过");
        skip.performClick();
        assertEquals("[success, show, close]", events.toString());
        // finish removes the splash, so the skip text is gone from the window.
        splash.finish();
        assertTrue(GameStart.Screen.find(act.getWindow().getDecorView(), "跳过") == null);
    }
}
