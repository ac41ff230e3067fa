/*
 * Runs a feed ad end to end without assertions, printing results to standard output. The game
 * starts against the local backend, and the layout manager gets a 300x150 picture slot above a
 * 300x50 footer. A native ad is requested from the NGA SDK, and its ready callback fills a
 * FeedAdsGameInfo with new views and the ad's title and description. After waiting for that
 * callback, BigImageRenderer places the views into a 300x200 frame, the screen tree is printed and
 * the frame is tapped.
 */
package com.weltaria.game.feed;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.feed.layout.BigImageRenderer;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGANativeAdData;
import cn.sirius.nga.properties.NGANativeController;
import cn.sirius.nga.properties.NGANativeListener;
import cn.sirius.nga.properties.NGANativeProperties;
import cn.sirius.nga.properties.NGAdController;

/**
 * Does the game's part of the feed-ad layout, which is not in this SDK: it fills the slots of its
 * layout, takes a native ad from the NGA SDK, hands its views to BigImageRenderer and taps it.
 * Not a test; run it with mvn -q test -Dtest=FeedExample
 */
@RunWith(RobolectricTestRunner.class)
public class FeedExample {

    /**
     * Must run before the activity is built, so the app's backend host setting points at this
     * backend.
     */
    @BeforeClass
    public static void backend() {
        System.out.println("backend stand-in on " + Backend.start().url());
    }

    @Test
    public void run() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        FeedLayoutManager slots = new FeedLayoutManager();
        slots.addAd(new FeedViewItem(Cocos2dxAdsViewHelper.VNPicture, 0, 0, 300, 150));
        // The footer starts at y 150, the picture's height, so it sits right under the picture and
        // the two fill the 300x200 frame.
        slots.addAd(new FeedViewItem(Cocos2dxAdsViewHelper.VNFooter, 0, 150, 300, 50));
        FrameLayout slot = new FrameLayout(game);
        game.getGameContainer().addView(slot, new FrameLayout.LayoutParams(300, 200));

        FeedAdsGameInfo info = new FeedAdsGameInfo();
        Map<String, Object> ids = new HashMap<>();
        ids.put("appId", "nga-app");
        ids.put("posId", "feed-1");
        // appId and posId are the keys the SDK reads; an ordinary posId gets a full ad with an
        // image, unlike "nofill" or "icon-only".
        NGANativeProperties request = new NGANativeProperties(game, ids);
        request.setListener(new NGANativeListener() {
            public <T extends NGAdController> void onReadyAd(T controller) {
                // The request was native, so the controller is cast to the native type and the
                // first ad in its list is used.
                NGANativeAdData data = (NGANativeAdData) ((NGANativeController) controller).getAdList().get(0);
                info.btnType = GameAdsBtnType.FEED;
                info.adIndex = 1;
                info.renderStyle = 2;
                info.adView = new View(game);
                info.mediaLayout = new FrameLayout(game);
                info.iconView = new ImageView(game);
                info.titleView = new TextView(game);
                info.titleView.setText(data.getTitle());
                info.descView = new TextView(game);
                info.descView.setText(data.getDesc());
                info.actionButton = new Button(game);
                info.actionText = "Play";
                // The exposure is tied to the same view that the renderer will place.
                data.exposure(info.adView);
            }

            public void onShowAd() {
                System.out.println("NGA: the ad is shown");
            }

            public void onClickAd() {
                System.out.println("NGA: the ad is clicked");
            }

            public void onAdStatusChanged(NGANativeAdData data, int status, Map<String, String> extras) {
            }

            public void onCloseAd() {
            }

            public void onErrorAd(int code, String message) {
                System.out.println("NGA error " + code + " " + message);
            }

            public void onRequestAd() {
            }
        });
        // The answer is posted to the main looper, so onReadyAd runs only when the looper is
        // pumped, which waitFor does.
        NGASDKFactory.getNGASDK().loadAd(request);
        // The result is ignored; if no ad arrives within three seconds, adView stays null when the
        // renderer is called.
        Backend.waitFor(() -> info.adView != null, 3000);
        new BigImageRenderer().show(game, slot, info, slots, new FeedAdsListener() {
            public void onShow(FeedAdsGameInfo gameInfo) {
                System.out.println("feed ad " + gameInfo.adIndex + " shown");
            }

            public void onClick(FeedAdsGameInfo gameInfo) {
                System.out.println("feed ad " + gameInfo.adIndex + " clicked");
            }
        });
        System.out.println(GameStart.Screen.dump(game));
        // Tapping the frame is expected to reach the ad's click path and print the click lines.
        slot.performClick();
    }
}
