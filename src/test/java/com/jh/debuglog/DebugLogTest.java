/*
 * Checks DebugLog output in two modes. When the app is not debuggable, a line is logged as an
 * AES-encrypted message wrapped in #$# markers; when it is debuggable, config logs are plain. When
 * IFTEST is set, the game screen gets a log panel whose text follows the selected filter. reset
 * clears both the system property and the static field, so neither test leaks into the other.
 */
package com.jh.debuglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.game.MainGameAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @After
    public void reset() {
        System.clearProperty("IFTEST");
        DebugLog.IFTEST = false;
    }

    /**
     * Returns the newest message logged under the tag; it throws if nothing was logged there.
     */
    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void releaseLogsAreEncryptedDebugLogsPlain() throws Exception {
        ApplicationInfo info = UserApp.curApp().getApplicationInfo();
        // Clearing the debuggable flag switches DebugLog to its encrypted form.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        DebugLog.LogD("banner loaded");
        String line = last("DAU-DEBUG");
        assertTrue(line.startsWith("#$#") && line.endsWith("#$#"));
        // substring(3, length - 3) strips the three-character marker at each end, for example
        // "#$#abc#$#" becomes "abc", before decrypting.
        assertEquals("banner loaded", AesUtil.decrypt(line.substring(3, line.length() - 3), "DBT_LOG_KEY_0001", null));
        DebugLog.LogE("failed");
        // LogE writes to the DAU tag and is wrapped the same way.
        assertTrue(last("DAU").startsWith("#$#"));

        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugLog.LogDForConfig("config read");
        assertEquals("config read", last("DAU-CONFIG"));
    }

    @Test
    public void logPanelShowsOnTheGameScreenWhenIfTestIsSet() {
        System.setProperty("IFTEST", "true");
        // onCreate is run again after setting the property, so the app picks it up before the
        // Activity is built.
        UserApp.curApp().onCreate();
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ViewGroup content = act.findViewById(android.R.id.content);
        // The panel is taken as the last child of the content view; child 0 is its text, child 1
        // the splash filter button, and it has 7 children in all.
        RelativeLayout panel = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        TextView text = (TextView) panel.getChildAt(0);
        assertEquals("splash", ((Button) panel.getChildAt(1)).getText());
        assertEquals(7, panel.getChildCount());

        DebugLog.LogD("Splash ad requested");
        DebugLog.LogD("banner ad requested");
        ShadowLooper.idleMainLooper();
        // Only the splash line shows under the heading line; the banner line is filtered out.
        assertEquals("右侧按钮切换其他日志\nSplash ad requested", text.getText().toString());
        panel.getChildAt(2).performClick(); // banner filter
        DebugLog.LogD("banner ad shown");
        ShadowLooper.idleMainLooper();
        // After switching to the banner filter, the text ends with the switch notice followed by
        // the new banner line.
        assertTrue(text.getText().toString().endsWith("开始显示banner日志\nbanner ad shown"));
    }
}
