/*
 * Tests the two in-app web screens against a local backend: ShowWebView, opened from the game with
 * a title and a URL, and the landing screen InAppWebViewAct. The tests drive the WebView's
 * shadowed chrome and view clients directly to fire script dialogs, link routing and loads.
 * Results are checked through started intents, shadow dialogs and the calls the shadow records.
 * Back handling is checked by calling the page's key listener, read through reflection, and then
 * the screen's own key handler, in the order a real key press would take.
 */
package com.tallara.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallara.api.act.InAppWebViewAct;
import com.weltaria.common.R;
import com.weltaria.api.utils.ApiWebView;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.PlayVedioActivity;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Base URL of the backend stub, shared by every test in the class.
     */
    private static String host;

    @BeforeClass
    public static void backend() {
        host = Backend.start().url();
    }

    private static ShowWebView open(Intent intent) {
        // Builds the web screen from the intent the game started, so the extras pass through as
        // they would on a device.
        return Robolectric.buildActivity(ShowWebView.class, intent).setup().get();
    }

    @Test
    public void webPageShowsWithDialogsBackAndVideoLinks() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ShowWebView.start(game, "活动", host + "/pages/dialogs.html");
        ShowWebView act = open(shadowOf(game).getNextStartedActivity());
        assertEquals("活动", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        WebView web = act.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(host + "/pages/dialogs.html", shadow.getLastLoadedUrl());
        // Progress is shown on a 0 to 100 scale.
        assertEquals(100, ((android.widget.ProgressBar) act.findViewById(R.id.progressbar)).getMax());

        final boolean[] confirmed = new boolean[1];
        // Records whether a script dialog was confirmed; the alert call and the confirm call share
        // it.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        shadow.getWebChromeClient().onJsAlert(web, "", "领取成功", result);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("领取成功", shadowOf(alert).getMessage().toString());
        // Pressing OK completes the result with true once the looper has run.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
        shadow.getWebChromeClient().onJsConfirm(web, "", "确定兑换吗？", result);
        // A confirm call shows a titled dialog instead of the plain alert.
        assertEquals("带选择的对话框", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // one back press goes back one page: the page takes the press, the release then reaches
        // the screen
        shadow.setCanGoBack(true);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The key listener is not public, so it is read from the View's listener info by
        // reflection.
        android.view.View.OnKeyListener page = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // The press goes to the page, which can go back in its history.
        page.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The release reaches the screen's onKeyUp only if the page does not consume it; together
        // the two steps must give exactly one goBack and leave the screen open.
        if (!page.onKey(web, KeyEvent.KEYCODE_BACK, up)) {
            act.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        }
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(act.isFinishing());
        // A non-back key does not trigger another goBack.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, shadow.getGoBackInvocations());

        // An rtsp link is not loaded in the page; it starts the video screen with the URL in the
        // vedioUrl extra.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "rtsp://127.0.0.1/live/trailer");
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayVedioActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1/live/trailer", video.getStringExtra("vedioUrl"));

        // The left title-bar area closes the screen.
        act.findViewById(R.id.left_layout).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void appLinkOpensThePageWithTheGameParameters() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ShowWebView.WebUrlParser parser = new ShowWebView.WebUrlParser();
        // A URL without the app scheme is not handled, and open returns false.
        assertFalse(parser.open(game, "http://not-an-app-link"));
        // The ${GPARAM[devId]} placeholder in the url parameter is replaced with the device id
        // before the page opens.
        assertTrue(parser.open(game, "app://showweb/?title=攻略&url=" + host + "/pages/links.html?dev=${GPARAM[devId]}"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("攻略", intent.getStringExtra("title"));
        assertEquals(host + "/pages/links.html?dev=" + DeviceIdUtil.getDeviceId(UserApp.curApp()), intent.getStringExtra("url"));
        ShowWebView act = open(intent);
        // The screen loads exactly the resolved URL from the intent.
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) act.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void landingPageRoutesLinksAndClosesClearingItsHistory() {
        ActivityController<InAppWebViewAct> screen = Robolectric.buildActivity(InAppWebViewAct.class,
                new Intent(UserApp.curApp(), InAppWebViewAct.class).putExtra("url", host + "/pages/links.html")).setup();
        InAppWebViewAct act = screen.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        // The web view is found by position, as the third child of the content root, so a change
        // in the layout order breaks this lookup.
        ApiWebView web = (ApiWebView) root.getChildAt(2);
        ShadowWebView shadow = shadowOf((WebView) web);
        assertEquals(host + "/pages/links.html", shadow.getLastLoadedUrl());
        assertEquals(act, web.getContext());   // the page's script dialogs need the screen's window

        // a scheme an installed app takes goes to that app
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weltaria://shop/gems");
        // The link is passed on in an intent, with the URL as its data.
        assertEquals("weltaria://shop/gems", shadowOf(act).getNextStartedActivity().getDataString());
        // with no app for it, the link opens over http in the page
        shadowOf(UserApp.curApp()).checkActivities(true);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "ftp://127.0.0.1/pages/terms.html");
        // The ftp scheme is swapped for http, keeping the host and path.
        assertEquals("http://127.0.0.1/pages/terms.html", shadow.getLastLoadedUrl());

        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume keys do not close the screen.
        assertFalse(act.isFinishing());
        // The close button is found by position, as the third child of the root's first child.
        TextView close = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(act.isFinishing());
        // Closing clears the page history as well as finishing the screen.
        assertTrue(shadow.wasClearHistoryCalled());
        screen.destroy();
        // Destroying the screen also destroys its WebView.
        assertTrue(shadow.wasDestroyCalled());
    }
}
