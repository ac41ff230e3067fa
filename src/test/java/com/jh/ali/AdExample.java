/*
 * Drives each ad adapter in turn on a game Activity built by Robolectric, and prints what each
 * listener recorded instead of asserting it. Every adapter is started with handle(0), and the main
 * looper is then advanced with idle so that its posted callbacks run. Full-screen ads are shown
 * with startShowAd and closed by cancelling the latest dialog. Splash ads draw into root and
 * banners into the banner container, and both containers are attached first. The run ends by
 * loading an API banner view from the backend and dumping the screen.
 */
package com.jh.ali;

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
import com.jh.view.BannerContainer;
import com.weltaria.api.ad.BannerAdView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Does the part of the mediation core, which is not in this SDK: it builds the NGA adapters with
 * their configs and a listener on the game's Activity, drives them (handle, isLoaded, startShowAd,
 * finish) and prints what the listener heard; then the API splash adapter and an API banner view. Not a test; run it with
 * mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    @BeforeClass
    public static void backend() {
        // Started in @BeforeClass so the server is up before run builds the Activity and the
        // adapters make their requests; url() is only printed.
        System.out.println("backend stand-in on " + Backend.start().url());
    }

    /**
     * Robolectric's main looper is paused, so posted callbacks run only when the looper is moved
     * on; this advances simulated time by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        FrameLayout root = new FrameLayout(game);
        // Both containers are added as content views before any adapter starts, so the adapters
        // draw into attached views; root fills the window and the banner container is 300 pixels
        // high.
        BannerContainer banners = new BannerContainer(game);
        game.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        game.addContentView(banners, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        AdAdaptersTest.Events splash = new AdAdaptersTest.Events();
        new AliSplashAd(root, game, new SplashAdzConfig(), AdAdaptersTest.plat("nga-app,splash-1"), splash).handle(0);
        idle(1000);
        // Prints true or false depending on whether the screen dump contains the splash text.
        System.out.println("splash on screen: " + GameStart.Screen.dump(game).contains("NGA 开屏广告"));
        // Clicks the view found under root with this text, so the listener output printed next
        // includes whatever that click produced.
        GameStart.Screen.find(root, "跳过").performClick();
        System.out.println("splash: " + splash);

        AdAdaptersTest.Events inters = new AdAdaptersTest.Events();
        AliInterstitialAd interstitial = new AliInterstitialAd(game, new AdzConfig(), AdAdaptersTest.plat("nga-app,insert-1"), inters);
        interstitial.handle(0);
        idle(1000);
        System.out.println("interstitial isLoaded: " + interstitial.isLoaded());
        interstitial.startShowAd();
        idle(2000);
        // getLatestDialog returns the most recently shown dialog, which here is the
        // interstitial's; cancelling it is how the run closes the ad before the short idle
        // delivers its close callbacks.
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        System.out.println("interstitial: " + inters);

        AdAdaptersTest.Events videoEvents = new AdAdaptersTest.Events();
        AliVideoAd video = new AliVideoAd(game, new VideoAdConfig(), AdAdaptersTest.plat("nga-app,video-1"), videoEvents);
        video.handle(0);
        idle(500);
        System.out.println("video isLoaded: " + video.isLoaded());
        video.startShowAd();
        // The video gets a longer 4000 ms idle than the interstitial before its dialog is
        // cancelled.
        idle(4000);
        ShadowDialog.getLatestDialog().cancel();
        idle(200);
        System.out.println("video: " + videoEvents);

        AdAdaptersTest.Events bannerEvents = new AdAdaptersTest.Events();
        BannerAd banner = new BannerAd(banners, game, new AdzConfig3(), AdAdaptersTest.plat("nga-app,banner-1"), bannerEvents);
        banner.handle(0);
        idle(500);
        System.out.println("banner: " + bannerEvents + ", click position " + banner.getBannerClickPos());
        // The banner adapter is finished before the native banner is started in the same
        // container.
        banner.finish();

        AdAdaptersTest.Events nativeEvents = new AdAdaptersTest.Events();
        new AliNativeBanner(banners, game, new BannerAdzConfig(), AdAdaptersTest.plat("nga-app,native-1"), nativeEvents).handle(0);
        // Polls for up to 5000 ms until the native banner's listener has recorded "show", rather
        // than idling for a fixed time.
        Backend.waitFor(() -> nativeEvents.list.contains("show"), 5000);
        System.out.println("native banner: " + nativeEvents);

        // the product's own API ads: the splash adapter, and a banner view with the backend's ad
        AdAdaptersTest.Events apiSplash = new AdAdaptersTest.Events();
        AdPlatConfig api = AdAdaptersTest.plat("1,1");
        // platId is overwritten on the config that plat built, and this adapter is then handed
        // that config.
        api.platId = 521;
        new DbtSplashAd(root, game, new SplashAdzConfig(), api, apiSplash).handle(0);
        Backend.waitFor(() -> apiSplash.list.contains("show"), 5000);
        System.out.println("API splash: " + apiSplash);
        // Searches the whole window's decor view rather than root for the clickable text.
        GameStart.Screen.find(game.getWindow().getDecorView(), "跳过").performClick();
        // Each callback only prints its stage; onCompleted and onSpreadPrepareClosed are left
        // empty.
        BannerAdView apiBanner = new BannerAdView(game, 22, "1", "banner", new AdCallback() {
            public void onRecieveSuccess(View view) { System.out.println("API banner loaded"); }
            public void onRecieveFailed(View view, String error) { System.out.println("API banner failed: " + error); }
            public void onDisplayed(View view) { System.out.println("API banner shown"); }
            public void onClosedAd(View view) { System.out.println("API banner closed"); }
            public void onClicked(View view) { System.out.println("API banner clicked"); }
            public void onCompleted(View view) { }
            public void onSpreadPrepareClosed() { }
        });
        game.addContentView(apiBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        apiBanner.loadAd();
        // The condition is never true, so this simply waits the full 2 seconds for the banner load
        // before the screen is dumped.
        Backend.waitFor(() -> false, 2000);
        System.out.println(GameStart.Screen.dump(game));
    }
}
