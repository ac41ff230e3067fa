/*
 * Checks the underage-limit pop-up in its two layouts on a Robolectric screen. The normal layout
 * has a subtitle, centred limit text and a verify button placed from the pop-up height. The layout
 * chosen when the BanhaoBag system property is "true" has an empty subtitle and puts the button a
 * fixed scaled margin below. Each pop-up is shown and the main looper idled, so layout has run
 * before sizes and margins are read.
 */
package com.lorlatra.common.dbtcertification.ui.CustomPopUpWindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlatra.common.dbtcertification.R;
import com.weltaria.game.MainGameAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CertificationPopUpTest {

    @After
    public void normalBuild() {
        // The pop-up reads this property, so clearing it after each test keeps later tests on the
        // normal layout.
        System.clearProperty("BanhaoBag");
    }

    @Test
    public void underageLimitSubtitleAndTheVerifyButtonAsTheCodeComputes() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Collects listener calls so the click can be checked by both order and count.
        List<String> heard = new ArrayList<>();
        // 320 px screen: a 256 x 230 pop-up, scaled 256/300 against its design width
        Alert_Sub11_CustomBP normal = new Alert_Sub11_CustomBP(act, v -> heard.add("verify"));
        normal.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(256, normal.rootV.getWidth());
        assertEquals(View.VISIBLE, normal.qvYanZheng.getVisibility());
        // Normal button margin: (int)(230 * 0.645) = 148, minus 50 gives 98, halved gives 49.
        assertEquals(((int) (230 * 0.645) - 50) / 2, ((RelativeLayout.LayoutParams) normal.qvYanZheng.getLayoutParams()).topMargin);
        assertEquals(Gravity.CENTER, normal.subSubTitleV.getGravity());
        assertEquals(act.getString(R.string.dbt_certification_alert_underage_xianzhi_subtitle), normal.subSubTitleV.getText().toString());
        // performClick runs the listener synchronously, so the list is filled before the next
        // check.
        normal.qvYanZheng.performClick();
        assertEquals("[verify]", heard.toString());

        // the licensed build: the limit text alone, the button 50dp (scaled) below
        System.setProperty("BanhaoBag", "true");
        // Built after the property is set, so this pop-up takes the licensed layout; its height
        // stays 230, as in the normal case.
        Alert_Sub11_CustomBP licensed = new Alert_Sub11_CustomBP(act, v -> heard.add("verify"));
        licensed.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(230, licensed.rootV.getHeight());
        assertEquals("", licensed.subTitleV.getText().toString());
        assertEquals(act.getString(R.string.dbt_certification_alert_underage_xianzhi_subtitle), licensed.subSubTitleV.getText().toString());
        // 50 * 256 / 300 = 42.67, cut to 42.
        assertEquals((int) (50 * 256 / 300f), ((RelativeLayout.LayoutParams) licensed.qvYanZheng.getLayoutParams()).topMargin);
        // 30 * 256 / 300 = 25.6, cut to 25; in this layout the limit text also gets a scaled left
        // margin.
        assertEquals((int) (30 * 256 / 300f), ((LinearLayout.LayoutParams) licensed.subSubTitleV.getLayoutParams()).leftMargin);
    }
}
