/*
 * Exercises the ad views on a real game Activity against a backend started once per class. Each
 * view is attached, loads its ad, and reports through a Calls recorder whose ordered tags the
 * tests compare as a string. Tracking is checked by counting /AdApi/track.do requests per tcktype;
 * counts build up across tests because the backend is shared. Video ads are played by building
 * VideoAct from the intent the view started, firing its player's prepared and completion listeners
 * by hand, and handing the Activity result back to the game Activity.
 */
package com.weltaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tallara.api.act.InAppWebViewAct;
import com.weltaria.api.act.VideoAct;
import com.weltaria.api.ad.BannerAdView;
import com.weltaria.api.ad.FeedVideoView;
import com.weltaria.api.ad.InterstitialVideoView;
import com.weltaria.api.ad.SplashAdView;
import com.weltaria.api.ad.VideoAdView;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The API ad views on the game's Activity, with the ads of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    /**
     * Records each callback as a tag in call order, with the error text after "failed:"; toString
     * gives the bracketed list form the assertions compare against.
     */
    static class Calls implements AdCallback {
        final List<String> list = new ArrayList<>();

        public void onRecieveSuccess(View view) {
            list.add("success");
        }

        public void onRecieveFailed(View view, String error) {
            list.add("failed:" + error);
        }

        public void onDisplayed(View view) {
            list.add("displayed");
        }

        public void onClosedAd(View view) {
            list.add("closed");
        }

        public void onClicked(View view) {
            list.add("clicked");
        }

        public void onCompleted(View view) {
            list.add("completed");
        }

        public void onSpreadPrepareClosed() {
            list.add("prepareClosed");
        }

        @Override
        public String toString() {
            return list.toString();
        }
    }

    private static BackendStub backend;
    private MainGameAct act;
    /**
     * JUnit makes a new instance for each test, so this recorder starts empty every time.
     */
    private final Calls calls = new Calls();

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Before
    public void start() {
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    /**
     * Attaches the view at full size to the Activity, then starts loading, and returns it with its
     * own type for view-specific checks.
     */
    private <T extends BaseView> T show(T view) {
        act.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.loadAd();
        return view;
    }

    /**
     * Polls for up to 8 s until the tag shows up anywhere in the shared recorder.
     */
    private boolean heard(String call) {
        return Backend.waitFor(() -> calls.list.contains(call), 8000);
    }


    /**
     * A down and an up at (12, 34), 50 ms apart, which the views take as a click; the click
     * tracking checks expect these coordinates, such as dx "12.0" and rx "12".
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 34, 0));
    }

    /**
     * Counts every recorded track request of that type since the backend started, not just this
     * test's.
     */
    private static long hits(String tcktype) {
        return backend.received("/AdApi/track.do").stream().filter(r -> tcktype.equals(r.params.get("tcktype"))).count();
    }

    @Test
    public void splashShowsFullScreenAndReportsClickAndClose() {
        SplashAdView splash = show(new SplashAdView(act, 21, "1", "img", calls));
        assertTrue(heard("displayed"));
        assertNotNull(GameStart.Screen.find(splash, "广告"));
        // Tapping the view with id 100 opens the landing page in InAppWebViewAct, read here as the
        // next started Activity.
        tap(splash.findViewById(100));
        Intent landing = shadowOf(act).getNextStartedActivity();
        assertEquals(InAppWebViewAct.class.getName(), landing.getComponent().getClassName());
        assertEquals(backend.url() + "/pages/links.html", landing.getStringExtra("url"));
        GameStart.Screen.find(splash, "跳过").performClick();
        // The skip button closes the splash: prepareClosed comes before closed, and the view ends
        // up hidden.
        assertEquals("[success, displayed, clicked, prepareClosed, closed]", calls.toString());
        assertEquals(View.GONE, splash.getVisibility());
        // Tracking arrives asynchronously, so the show, click and request hits are polled for.
        assertTrue(Backend.waitFor(() -> hits("ad_show") > 0 && hits("ad_click") > 0 && hits("Track_request") > 0, 5000));
        assertTrue(backend.received("/AdApi/track.do").stream().anyMatch(r -> "ad_click".equals(r.params.get("tcktype"))
                && "12.0".equals(r.params.get("dx")) && "12".equals(r.params.get("rx"))));

        Calls text = new Calls();
        // The text form of a splash is refused, and only a failure with that message is reported.
        show(new SplashAdView(act, 21, "1", "txt", text));
        assertTrue(Backend.waitFor(() -> !text.list.isEmpty(), 8000));
        assertEquals("[failed:开屏暂不支持使用文本拼装广告]", text.toString());
    }

    @Test
    public void bannerShowsImageImageTextAndTextAdsAndItsCloseHidesIt() {
        BannerAdView banner = new BannerAdView(act, 22, "1", "banner", calls);
        banner.setCloseButtonVisible(true);
        show(banner);
        assertTrue(heard("displayed"));
        // The image ad in the banner strip is laid out 200 wide.
        assertEquals(200, banner.findViewById(100).getLayoutParams().width);
        assertNotNull(GameStart.Screen.find(banner, "广告"));
        GameStart.Screen.find(banner, "×").performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("[success, displayed, closed]", calls.toString());

        // a square image is too narrow for the strip: image and text
        Calls narrow = new Calls();
        BannerAdView imageText = show(new BannerAdView(act, 22, "1", "img", narrow));
        assertTrue(Backend.waitFor(() -> narrow.list.contains("displayed"), 8000));
        assertNotNull(imageText.findViewById(100));
        assertNotNull(GameStart.Screen.find(imageText, "Free to play"));
        assertNotNull(GameStart.Screen.find(imageText, "Race down the river"));
        // The close button was made visible only on the first banner.
        assertNull(GameStart.Screen.find(imageText, "×"));

        Calls textCalls = new Calls();
        BannerAdView text = show(new BannerAdView(act, 22, "1", "txt", textCalls));
        assertTrue(Backend.waitFor(() -> textCalls.list.contains("displayed"), 8000));
        // A text banner has no view with id 100, only the text.
        assertNull(text.findViewById(100));
        assertNotNull(GameStart.Screen.find(text, "Race down the river"));
    }

    /**
     * Takes the VideoView as the first child of the first child of the content frame, which relies
     * on VideoAct's layout putting it there.
     */
    private static VideoView videoOf(Activity videoAct) {
        ViewGroup root = (ViewGroup) ((ViewGroup) videoAct.findViewById(android.R.id.content)).getChildAt(0);
        return (VideoView) root.getChildAt(0);
    }

    /** VideoAct as the system would run it for the view, played to the end; its result goes back. */
    private Intent playVideo(boolean click) {
        // The view starts VideoAct for a result; its intent names a video file already downloaded
        // and non-empty.
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(VideoAct.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(intent.getStringExtra("videoPath")).length() > 0);
        ActivityController<VideoAct> video = Robolectric.buildActivity(VideoAct.class, intent).setup();
        ShadowVideoView player = shadowOf(videoOf(video.get()));
        // Playback is simulated by calling the prepared and completion listeners directly.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        if (click) {
            tap(videoOf(video.get()));
        }
        player.getOnCompletionListener().onCompletion(null);
        // Back ends the screen; its result code and data are then passed to the game Activity as
        // if the system returned them.
        video.get().onBackPressed();
        Intent result = shadowOf(video.get()).getResultIntent();
        shadowOf(act).receiveResult(intent, shadowOf(video.get()).getResultCode(), result);
        return result;
    }

    @Test
    public void interstitialShowsImageHtmlAndVideo() {
        InterstitialVideoView image = show(new InterstitialVideoView(act, 23, "1", "img", calls));
        assertTrue(heard("displayed"));
        // fitted into 80% of the 320x470 screen
        assertEquals(256, image.findViewById(100).getLayoutParams().width);

        Calls html = new Calls();
        InterstitialVideoView page = show(new InterstitialVideoView(act, 23, "1", "html", html));
        assertTrue(Backend.waitFor(() -> html.list.contains("displayed"), 8000));
        assertTrue(page.findViewById(100) instanceof WebView);

        Calls videoCalls = new Calls();
        // Not attached to the layout: the video form only needs the ad loaded before
        // launchVideoActivity.
        InterstitialVideoView video = new InterstitialVideoView(act, 23, "1", "video", videoCalls);
        video.loadAd();
        assertTrue(Backend.waitFor(() -> videoCalls.list.contains("success"), 8000));
        video.launchVideoActivity();
        Intent result = playVideo(false);
        // The result names the ad's api id and position type, which the view matches before
        // reporting completed and closed.
        assertEquals(23, result.getIntExtra("api_id", 0));
        assertEquals("itst", result.getStringExtra("position_type"));
        assertEquals("[success, displayed, completed, closed]", videoCalls.toString());
        // Start, end and stop of playback are each tracked.
        assertTrue(Backend.waitFor(() -> hits("video_start") > 0 && hits("video_end") > 0 && hits("video_stop") > 0, 5000));
    }

    @Test
    public void videoViewPlaysInVideoActAndReportsClickCompleteAndClose() {
        // Baseline, because click hits from earlier tests stay recorded.
        long clicks = hits("ad_click");
        VideoAdView video = new VideoAdView(act, 24, "1", "video", calls);
        video.loadAd();
        assertTrue(heard("success"));
        video.launchVideoActivity();
        Intent result = playVideo(true);
        assertTrue(result.getBooleanExtra("video_click", false));
        assertEquals("[success, displayed, clicked, completed, closed]", calls.toString());
        assertTrue(Backend.waitFor(() -> hits("ad_click") == clicks + 1, 5000));
        Map<String, String> click = backend.received("/AdApi/track.do").stream()
                .filter(r -> "ad_click".equals(r.params.get("tcktype"))).reduce((a, b) -> b).get().params;
        // The tap's coordinates come back as floats in dx/dy and as whole numbers in rx/ry.
        assertEquals("12.0 34.0 12 34", click.get("dx") + " " + click.get("dy") + " " + click.get("rx") + " " + click.get("ry"));
        // a result of another ad is not this one's
        video.handleActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("api_id", 99).putExtra("position_type", "video")
                .putExtra("video_complete", true));
        video.handleActivityResult(0, Activity.RESULT_CANCELED, null);   // the screen ended without an answer
        // Still five tags: neither of the two results above added a callback.
        assertEquals(5, calls.list.size());
    }

    @Test
    public void feedVideoPlaysMutedAndLoopingClicksAndFallsBackToTheEndCard() {
        FeedVideoView feed = new FeedVideoView(act, 25, "1", "video", calls);
        // A strip 600 px high rather than full screen.
        act.addContentView(feed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        feed.loadAd();
        assertTrue(heard("success"));
        // load() after success puts the VideoView last among the feed's children.
        feed.load();
        VideoView videoView = (VideoView) feed.getChildAt(feed.getChildCount() - 1);
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        shadowPlayer.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Once rendering starts, the player loops and its left volume is 0, so it plays muted.
        assertTrue(player.isLooping());
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0);
        tap(videoView);
        assertEquals("[success, displayed, clicked]", calls.toString());
        // A playback error swaps in the end card with id 1000, whose title view 1004 shows the
        // ad's name.
        shadowOf(videoView).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotNull(feed.findViewById(1000));
        assertEquals("River Run", ((TextView) feed.findViewById(1004)).getText().toString());
        feed.onClose();
        assertTrue(calls.list.contains("closed"));
        // Advances the main looper 100 ms so work posted by the close runs before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aMissingAdFailsAndACompositeSplashHasNoLabel() throws Exception {
        // The data file is read first so the finally block can restore it; an empty list makes the
        // banner fail with "no ad".
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/ads_html.json")), "UTF-8");
        try {
            backend.setData("ads_html.json", "[]");
            show(new BannerAdView(act, 22, "1", "html", calls));
            assertTrue(heard("failed:no ad"));
        } finally {
            backend.setData("ads_html.json", html);
        }
        Calls composite = new Calls();
        SplashAdView splash = show(new SplashAdView(act, 21, "1", "composite", composite));
        assertTrue(Backend.waitFor(() -> composite.list.contains("displayed"), 8000));
        // The composite splash draws no ad label.
        assertNull(GameStart.Screen.find(splash, "广告"));
        assertEquals(3, ((ViewGroup) splash.getChildAt(0)).getChildCount());   // image, logo, skip
    }
}
