/*
 * Shows the no-network page on a game screen in portrait and in landscape, and checks its text
 * scaling, its layout orientation and how button clicks reach the listener. The listener records
 * every call in one list, so the list's order shows click handling and dismissal in sequence.
 */
package com.lorlatra.common.nonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatra.common.baseview.dialog.InflateDialog;
import com.lorlatra.common.dbtcertification.R;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoNetPageTest {

    /**
     * Holds item numbers from onClick, with 0 for each dismissal.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final InflateDialog.ActionListener listener = new InflateDialog.ActionListener() {
        public void onDismiss() {
            clicks.add(0);
        }

        // The return value decides whether the page closes: true for item 2 only.
        public boolean onClick(int what, int item) {
            clicks.add(item);
            return item == 2;   // refresh ends the page, settings keeps it
        }
    };

    @Test
    public void pageIsScaledToTheScreenAndItsButtonsReachTheListener() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        NoNetPage page = new NoNetPage(act, listener);
        page.showDialog();
        assertTrue(page.dialog.isShowing());
        // portrait: 320 px wide against 393, so 18sp becomes 18 * 320 / 393
        TextView title = page.dialog.findViewById(R.id.text1);
        // 18 * 320 / 393 is about 14.66 px; the 0.05 tolerance absorbs float rounding.
        assertEquals(18f * 320 / 393, title.getTextSize(), 0.05f);
        assertEquals("网络连接失败", title.getText().toString());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) page.dialog.findViewById(R.id.custom_no_net).getParent()).getOrientation());
        // Item 1 returns false, so the page stays open.
        page.dialog.findViewById(R.id.go_setting).performClick();
        assertTrue(page.dialog.isShowing());
        page.dialog.findViewById(R.id.go_refresh).performClick();
        assertFalse(page.dialog.isShowing());
        // The dismissal callback runs once the looper is idled, which is why 0 comes last: [1, 2,
        // 0].
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 2, 0]", clicks.toString());

        // Applies to screens built after this call, so the new game screen is created in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        MainGameAct landscape = Robolectric.buildActivity(MainGameAct.class).setup().get();
        NoNetPage wide = new NoNetPage(landscape, listener);
        wide.showDialog();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) wide.dialog.findViewById(R.id.custom_no_net).getParent()).getOrientation());
        // Landscape scales against a 377 design height instead of the portrait width of 393, and
        // the sp size is converted to pixels before scaling.
        float scale = landscape.getResources().getDisplayMetrics().heightPixels / 377f;
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, landscape.getResources().getDisplayMetrics()) * scale,
                ((TextView) wide.dialog.findViewById(R.id.text1)).getTextSize(), 0.05f);
    }
}
