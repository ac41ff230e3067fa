/*
 * Checks the consent flow when the online parameter privacy_alert_kind is "1". After a first
 * decline, the follow-up dialog carries a check box that must be ticked before agree is enabled.
 * Uses the dialog helpers from PrivacyTest and a backend stub that serves the parameter.
 */
package com.lorlatra.common.dbtprivacy;

import static com.lorlatra.common.dbtprivacy.PrivacyTest.click;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.consent;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.shown;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.startGame;
import static com.lorlatra.common.dbtprivacy.PrivacyTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaria.common.online.OnlineParams;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyCheckBoxTest {

    private static BackendStub backend;

    @BeforeClass
    public static void online() {
        backend = Backend.start();
        // Served before any game starts, so the parameter can be fetched by the time the test
        // waits for it.
        backend.setData("ops_params.json", "{\"privacy_alert_kind\":\"1\"}");
    }

    @Test
    public void alertKindOneAsksWithTheCheckBox() {
        // The game must not start before the parameter arrives, or the dialog would be built
        // without it; the wait lasts up to 10 seconds.
        assertTrue(Backend.waitFor(() -> "1".equals(OnlineParams.getParam("privacy_alert_kind")), 10000));
        MainGameAct act = startGame();
        click(shown(), "privacy_decline");
        Dialog d = shown();
        // The check box is found through the TextView-typed helper and then cast down.
        CheckBox check = (CheckBox) (TextView) view(d, "privacy_check");
        assertFalse(view(d, "privacy_agree").isEnabled());
        click(d, "privacy_terms");
        // The terms link opens a page whose isPrivacyPage extra is false; the default of true
        // makes the check fail if the extra is missing.
        assertFalse(shadowOf(act).getNextStartedActivity().getBooleanExtra("isPrivacyPage", true));
        check.setChecked(true);
        click(d, "privacy_agree");
        // Agreeing with the box ticked leaves the game running with init ready, which consent
        // reports as 1.
        assertEquals(1, consent(act));
    }

}
