package com.lorlatra.common.dbtcertification.ui.CustomPopUpWindow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the part of the certification module that builds its pop-ups, which is not in this SDK: it
 * shows the underage-limit pop-up on the game and presses its verify button.
 * Not a test; run it with mvn -q test -Dtest=CertificationExample (-DBanhaoBag=true for the
 * licensed build's text)
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationExample {

    @Test
    public void run() {
        MainGameAct game = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // The listener only prints, showing when the player chooses to verify.
        Alert_Sub11_CustomBP popUp = new Alert_Sub11_CustomBP(game, v -> System.out.println("the player goes to verify"));
        popUp.show();
        // Runs the posted layout work, so the dump includes the pop-up.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(GameStart.Screen.dump(game));
        popUp.qvYanZheng.performClick();
    }
}
