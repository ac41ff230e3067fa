/*
 * Tests the start-up privacy consent dialog of the game screen against a backend stub, in the
 * Chinese locale, and holds the helpers the other privacy tests import. A game is started with
 * startGame and the showing dialog is found with shown. Its views are looked up by resource name
 * and clicked, with the main looper idled after each click, and consent is read from the screen.
 * PrivacyManager keeps consent and the permission time window across starts, so within each test
 * the outcome depends on the order of agree, decline and state calls.
 */
package com.lorlatra.common.dbtprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallara.feedback.FeedBackAct;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyTest {

    private static BackendStub backend;

    @BeforeClass
    public static void start() {
        backend = Backend.start();
    }

    @After
    public void reset() {
        // Both properties switch the dialog off; clearing them keeps each test from leaking into
        // the next.
        System.clearProperty("ShowStartActPrivacyDlg");
        System.clearProperty("AppLocation");
    }

    static MainGameAct startGame() {
        return Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was created or the latest one has been dismissed, so
        // assertNull(shown()) means nothing is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    static TextView view(Dialog d, String id) {
        // Ids are resolved by name in the game package's resources, so a name with no matching id
        // makes the lookup fail.
        return d.findViewById(UserApp.curApp().getResources().getIdentifier(id, "id", "com.weltaria.game"));
    }

    static void click(Dialog d, String id) {
        view(d, id).performClick();
        // Idling runs the work the click posts, such as dismissing this dialog or opening the next
        // one.
        ShadowLooper.idleMainLooper();
    }

    static int consent(MainGameAct act) {
        // Returns 0 when the screen is finishing, as after a refusal; otherwise it returns the
        // core's init-ready value, which the tests expect to be 1 after consent.
        return act.isFinishing() ? 0 : act.getCore().getBIsInitReady();
    }

    private static void tapLink(Dialog d, String text) {
        Spanned content = (Spanned) view(d, "privacy_content").getText();
        // Uses the first occurrence of the text in the content; the span covering that character
        // is clicked directly, as a tap on the link would.
        int at = content.toString().indexOf(text);
        content.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view(d, "privacy_content"));
    }

    @Test
    public void firstStartAsksThenAgreeIsKept() {
        MainGameAct act = startGame();
        Dialog d = shown();
        assertEquals("用户协议与隐私政策", view(d, "privacy_title").getText().toString());
        String text = view(d, "privacy_content").getText().toString();
        assertTrue(text.contains("欢迎来到本游戏") && text.contains("•相机：拍摄头像和扫码"));

        tapLink(d, "《隐私政策》");
        // The privacy link opens the feedback screen with isPrivacyPage set to true.
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isPrivacyPage", false));
        tapLink(d, "《用户协议》");
        assertFalse(shadowOf(act).getNextStartedActivity().getBooleanExtra("isPrivacyPage", true));

        click(d, "privacy_agree");
        assertFalse(d.isShowing());
        assertEquals(1, consent(act));
        assertTrue(DBTClient.getManager(PrivacyManager.class).isAgreePrivacy());

        // A second start after agreeing shows no dialog and keeps running.
        MainGameAct next = startGame();
        assertNull(shown());
        assertFalse(next.isFinishing());
    }

    @Test
    public void declineAsksAgainThenEndsTheGame() {
        MainGameAct act = startGame();
        // The first decline opens a second, reminder dialog rather than ending the game.
        click(shown(), "privacy_decline");
        Dialog quit = shown();
        assertEquals("温馨提示", view(quit, "privacy_title").getText().toString());
        // Declining the reminder as well finishes the screen without consent.
        click(quit, "privacy_decline");
        assertTrue(act.isFinishing());
        assertFalse(DBTClient.getManager(PrivacyManager.class).isAgreePrivacy());

        // Clears the time window so the next start asks again; without this the dialog would not
        // reappear.
        DBTClient.getManager(PrivacyManager.class).emptyPermissionFrequencyControl();
        MainGameAct again = startGame();
        click(shown(), "privacy_decline");
        // Agreeing from the reminder dialog also gives consent.
        click(shown(), "privacy_agree");
        assertEquals(1, consent(again));
        assertTrue(DBTClient.getManager(PrivacyManager.class).isAgreePrivacy());
    }

    @Test
    public void stateCallsDecideWhatTheNextStartShows() {
        PrivacyManager privacy = DBTClient.getManager(PrivacyManager.class);
        startGame();
        click(shown(), "privacy_agree");
        // Withdraws the agreement; isAgreePrivacy turns false at once.
        privacy.enablePermissionAlert();
        assertFalse(privacy.isAgreePrivacy());
        startGame();
        assertNull(shown()); // still inside the two-day window
        privacy.emptyPermissionFrequencyControl();
        // Once the window is emptied, the dialog returns.
        startGame();
        assertTrue(shown() != null);
        click(shown(), "privacy_agree");
        privacy.enablePermissionAlert();
        // Restarting the window's start time after a new withdrawal suppresses the dialog again on
        // the next start.
        privacy.resetPermissionFrequencyControlStartTime();
        startGame();
        assertNull(shown());
    }

    @Test
    public void switchesAndCountryTurnTheDialogOff() {
        System.setProperty("ShowStartActPrivacyDlg", "false");
        // With the switch off, no dialog appears and the game counts as consented.
        assertEquals(1, consent(startGame()));
        assertNull(shown());
        System.clearProperty("ShowStartActPrivacyDlg");
        System.setProperty("AppLocation", "1");
        // AppLocation "1" also hides the dialog.
        startGame();
        assertNull(shown());
        System.clearProperty("AppLocation");
        java.util.Locale.setDefault(java.util.Locale.US);
        // A US default locale hides it as well.
        startGame();
        assertNull(shown());
    }
}
