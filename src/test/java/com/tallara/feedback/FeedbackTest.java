/*
 * Tests the feedback activity as launched from the game: the page URL, the JavaScript bridge, the
 * error panel, back navigation, and the no-network case. The helpers find views by their position
 * under the activity's content root: the web view by type, the title as the second child of the
 * first child, and the error panel as the last child. launch builds the game, runs a launcher, and
 * builds FeedBackAct from the intent Robolectric recorded. The ProgressWebView shadow lets a test
 * set the load progress the activity sees.
 */
package com.tallara.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallara.feedback.v2.FeedbackLauncherNew;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Only direct children of the root are searched; returns null when no web view was added, as
     * when the page was never started.
     */
    static FeedbackWebView webViewOf(FeedBackAct act) {
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof FeedbackWebView) {
                return (FeedbackWebView) root.getChildAt(i);
            }
        }
        return null;
    }

    static TextView titleOf(FeedBackAct act) {
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        // Tied to the layout: the root's first child must be a group whose second child is the
        // title text, or the casts fail.
        return (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
    }

    static View errorPanelOf(FeedBackAct act) {
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        // The last child counts as the error panel only if it contains a view with id 17 or 6;
        // otherwise the result is null.
        return last.findViewById(17) != null || last.findViewById(6) != null ? last : null;
    }

    /**
     * The Runnable fires a launcher; the intent it started is read back from the game's shadow.
     */
    private static FeedBackAct launch(Runnable start) {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        start.run();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackAct.class, intent).setup().get();
    }

    private static String fetch(String url) throws Exception {
        // Fetches the page from the stub over real HTTP, because Robolectric's WebView loads
        // nothing.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void feedbackShowsTheDevicePageWithItsBridge() throws Exception {
        FeedBackAct act = launch(() -> FeedbackLauncher.startFeedback(com.weltaria.common.act.v2.ActivityTracker.getInstance().getActivity()));
        assertEquals("意见反馈", titleOf(act).getText().toString());
        ShadowWebView web = shadowOf((WebView) webViewOf(act));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(Backend.start().url() + "/FeedbackServer/feedback/new.do?"));
        String page = fetch(url);
        // The page served for that URL must contain the package, version and app text shown.
        assertTrue(page.contains("com.weltaria.game 1.0 (weltaria)"));
        // The original launcher does not request feedsupport; the new one, tested below, does.
        assertFalse(url.contains("feedsupport"));

        // The bridge is registered under the name FeedBackAct; call invokes its methods by
        // reflection.
        Object bridge = web.getJavascriptInterface("FeedBackAct");
        assertEquals("Weltaria", call(bridge, "jsCallMobileGetAppName"));
        call(bridge, "jsCallMobileShowToast", "已收到");
        assertEquals("已收到", ShadowToast.getTextOfLatestToast());
        call(bridge, "jsCallMobileFinishActivity");
        assertTrue(act.isFinishing());
    }

    @Test
    public void newFeedbackAsksForFeedSupportUnderTheNewTitle() throws Exception {
        FeedBackAct act = launch(() -> FeedbackLauncherNew.startFeedback(com.weltaria.common.act.v2.ActivityTracker.getInstance().getActivity()));
        assertEquals("客服与反馈", titleOf(act).getText().toString());
        String url = shadowOf((WebView) webViewOf(act)).getLastLoadedUrl();
        assertTrue(url.contains("feedsupport=1"));
        assertTrue(fetch(url).contains("<title>客服与反馈</title>"));
    }

    @Test
    public void failedPageShowsTheErrorPanelAndATapReloads() {
        FeedBackAct act = launch(() -> FeedbackLauncher.startFeedback(com.weltaria.common.act.v2.ActivityTracker.getInstance().getActivity()));
        FeedbackWebView web = webViewOf(act);
        // a failed image leaves the page standing
        shadowOf((WebView) web).getWebViewClient().onReceivedError(web, (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class}, (p, m, a) -> false), null);
        // The proxy request answers false to every call, so the failure reads as one not for the
        // main frame, and the page stays visible.
        assertEquals(View.VISIBLE, web.getVisibility());
        // The older error callback, with code -2, reports a page failure and the web view is
        // hidden behind the panel.
        shadowOf((WebView) web).getWebViewClient().onReceivedError(web, -2, "no network", "x");
        View panel = errorPanelOf(act);
        assertEquals(View.GONE, web.getVisibility());
        panel.performClick();
        // The tap reloads; once the page finishes, the web view is visible again and the panel has
        // been removed from its parent.
        shadowOf((WebView) web).getWebViewClient().onPageFinished(web, "x");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(null, panel.getParent());
    }

    /** Robolectric's WebView loads nothing; this one reports the progress a test gives it. */
    @Implements(WebView.class)
    public static class ProgressWebView extends ShadowWebView {
        /**
         * Static, so the test can set the value that the activity's WebView shadow returns.
         */
        static int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    @Test
    @Config(shadows = ProgressWebView.class)
    public void backStopsALoadingPageGoesBackThenEndsTheScreen() {
        FeedBackAct act = launch(() -> FeedbackLauncher.startFeedback(com.weltaria.common.act.v2.ActivityTracker.getInstance().getActivity()));
        ShadowWebView web = shadowOf((WebView) webViewOf(act));
        web.pushEntryToHistory("page1");
        web.pushEntryToHistory("page2");
        // At 40 percent, back neither goes back nor finishes; at 100 it goes back once through the
        // two pushed entries; the next press finishes, and history is never cleared.
        ProgressWebView.progress = 40;
        act.onBackPressed();
        assertEquals(0, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        ProgressWebView.progress = 100;
        act.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertFalse(web.wasClearHistoryCalled());
    }

    @Test
    public void withoutNetworkTheErrorPanelShows() {
        ConnectivityManager cm = (ConnectivityManager) com.weltaria.common.UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity show the error panel without adding a web view.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedBackAct act = launch(() -> FeedbackLauncher.startFeedback(com.weltaria.common.act.v2.ActivityTracker.getInstance().getActivity()));
        assertEquals(null, webViewOf(act));
        ViewGroup panel = (ViewGroup) errorPanelOf(act);
        // The panel's second child holds the message text.
        assertEquals("网络连接失败，请检查网络后点击重试", ((TextView) panel.getChildAt(1)).getText().toString());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /**
     * Invokes the first declared method with that name, so overloads are not told apart; idling
     * the main looper afterwards runs any work the method posted, such as the toast or finish,
     * before the caller asserts.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
