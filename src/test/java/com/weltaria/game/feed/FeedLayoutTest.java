/*
 * Checks how the feed renderers place a native ad's views. BigImageRenderer and VideoRenderer each
 * take a container in the game view, a FeedAdsGameInfo built by ad, the slot layout from slots and
 * a listener that records events in heard. Each test starts a fresh MainGameAct, and heard is a
 * new list for each test instance. The cases cover laying an ad into its slots, the over-scene
 * video arrangement, the placeholder arrangement used when no picture slot exists, and skipping
 * containers without a usable size.
 */
package com.weltaria.game.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.feed.layout.BigImageRenderer;
import com.weltaria.game.feed.layout.VideoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedLayoutTest {

    private MainGameAct act;
    /**
     * One list is shared by the listener and the ad view's own click handler, so it shows the
     * order of show, platform click and click.
     */
    private final List<String> heard = new ArrayList<>();
    private final FeedAdsListener listener = new FeedAdsListener() {
        public void onShow(FeedAdsGameInfo gameInfo) {
            heard.add("show " + gameInfo.adIndex);
        }

        public void onClick(FeedAdsGameInfo gameInfo) {
            heard.add("click " + gameInfo.adIndex);
        }
    };

    @Before
    public void start() {
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    /** A native ad's views as its platform hands them over. */
    private FeedAdsGameInfo ad(String btnType) {
        FeedAdsGameInfo info = new FeedAdsGameInfo();
        info.btnType = btnType;
        // adIndex 3 appears in every expected event string.
        info.adIndex = 3;
        info.renderStyle = 2;
        info.adView = new View(act);
        // Acts as the platform's click tracking; a tap on the container must reach it between the
        // show and click events.
        info.adView.setOnClickListener(v -> heard.add("platform click"));
        info.mediaLayout = new FrameLayout(act);
        info.iconView = new ImageView(act);
        info.titleView = new TextView(act);
        info.titleView.setText("River Run");
        info.descView = new TextView(act);
        info.descView.setText("Race down the river");
        info.actionButton = new Button(act);
        info.actionText = "Play";
        info.title = "River Run";
        return info;
    }

    private static FeedLayoutManager slots() {
        FeedLayoutManager slots = new FeedLayoutManager();
        // Picture at x 20, y 10, 560 by 300, with the footer at 20, 310, 560 by 80. Both fit a
        // 600x400 container with 20 pixels spare on each side.
        slots.addAd(new FeedViewItem(Cocos2dxAdsViewHelper.VNPicture, 20, 10, 560, 300));
        slots.addAd(new FeedViewItem(Cocos2dxAdsViewHelper.VNFooter, 20, 310, 560, 80));
        return slots;
    }

    private FrameLayout slot(int width, int height) {
        // Nothing is laid out in these tests, so the container's only size is the one declared in
        // its layout params.
        FrameLayout container = new FrameLayout(act);
        act.getGameContainer().addView(container, new FrameLayout.LayoutParams(width, height));
        return container;
    }

    @Test
    public void bigImageGoesIntoItsSlotsAndATapReachesTheAd() {
        FrameLayout container = slot(600, 400);
        FeedAdsGameInfo info = ad(GameAdsBtnType.FEED);
        new BigImageRenderer().show(act, container, info, slots(), listener);
        // The renderer builds rootLayout and makes it the container's first child.
        assertSame(info.rootLayout, container.getChildAt(0));
        assertEquals(560, info.mediaLayout.getLayoutParams().width);
        // The left padding equals the picture slot's x of 20, which is why margins inside
        // rootLayout are offset by 20.
        assertEquals(20, info.rootLayout.getPaddingLeft());
        // the action button takes the footer's right fifth: 20 + 448 - 20 of the picture's offset
        assertEquals(448, ((ViewGroup.MarginLayoutParams) info.actionButton.getLayoutParams()).leftMargin);
        assertEquals("Play", info.actionButton.getText().toString());
        // The renderer adds a labelled text view inside the media layout.
        assertNotNull(GameStart.Screen.find(info.mediaLayout, "广告"));
        assertSame(info, container.getTag());
        // A tap on the container fires the ad view's click and then the listener's click, both
        // after the show event that show reported.
        container.performClick();
        assertEquals("[show 3, platform click, click 3]", heard.toString());
    }

    @Test
    public void videoIsLaidOutInTheSlotsOrOverTheScene() {
        FrameLayout container = slot(600, 400);
        FeedAdsGameInfo video = ad(GameAdsBtnType.FEED);
        new VideoRenderer().show(act, container, video, slots(), listener);
        // In the slot arrangement, the video's ad view takes the picture slot's height of 300.
        assertEquals(300, video.adView.getLayoutParams().height);
        // The title view is moved directly into rootLayout.
        assertSame(video.rootLayout, video.titleView.getParent());

        FrameLayout scene = slot(400, 300);
        // OVER_SCENE_VIDEO switches to the over-scene arrangement, whose title and button are
        // looked up by the ids the renderer gives them.
        FeedAdsGameInfo over = ad(GameAdsBtnType.OVER_SCENE_VIDEO);
        new VideoRenderer().show(act, scene, over, slots(), listener);
        assertEquals("River Run", ((TextView) over.rootLayout.findViewById(502)).getText().toString());
        // In this arrangement the button reads "play" rather than the ad's actionText "Play".
        assertEquals("play", ((Button) over.rootLayout.findViewById(504)).getText().toString());
        // Both renders report a show, each with adIndex 3.
        assertEquals("[show 3, show 3]", heard.toString());
    }

    @Test
    public void withoutAPictureSlotOrASizeTheAdIsNotLaidIntoTheSlots() {
        FrameLayout container = slot(600, 400);
        FeedAdsGameInfo info = ad(GameAdsBtnType.FEED);
        // An empty FeedLayoutManager has no picture slot, so the placeholder arrangement is used.
        new BigImageRenderer().show(act, container, info, new FeedLayoutManager(), listener);
        // the placeholder arrangement: the whole container, no description
        assertEquals(600, info.rootLayout.getLayoutParams().width);
        assertEquals(View.GONE, info.descView.getVisibility());

        FrameLayout none = slot(0, 0);
        // A 0x0 container: nothing is added and no show is reported.
        new BigImageRenderer().show(act, none, ad(GameAdsBtnType.FEED), slots(), listener);
        assertEquals(0, none.getChildCount());
        // declared to fill, but not laid out yet: no size either
        FrameLayout unsized = slot(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        new BigImageRenderer().show(act, unsized, ad(GameAdsBtnType.FEED), slots(), listener);
        assertEquals(0, unsized.getChildCount());
        // Only the first render reported a show; the two skipped containers added nothing.
        assertEquals("[show 3]", heard.toString());
    }
}
