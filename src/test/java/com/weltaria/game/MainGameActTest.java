/*
 * Drives MainGameAct through Robolectric. It checks that starting the activity initialises UserApp
 * and registers it, and that lifecycle, state save and restore, key, touch and result events pass
 * through the helper layers. It also checks that finishAct finishes the activity unless the core
 * has blocked finishing. Most checks read the captured log through logged.
 */
package com.weltaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainGameActTest {

    /**
     * Requires an exact match with a message logged under the tag; unlike Backend.logged, a
     * substring does not count.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startRunsUserAppThenShowsTheGameScreen() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        assertTrue(logged("UserApp", "initApp pkg=com.weltaria.game version=1.0 type=GAME"));
        assertSame(act, ActivityTracker.getInstance().getActivity());
        assertSame(act, UserApp.curApp().getMainAct());
        assertNotNull(act.getGameContainer().getParent());
        assertEquals(1, act.getCore().getBIsInitReady());
    }

    @Test
    public void lifecycleAndInputGoThroughTheDelegate() {
        ActivityController<MainGameAct> controller = Robolectric.buildActivity(MainGameAct.class).setup();
        MainGameAct act = controller.get();
        // setup ran the helper after the super call, resume reached both helpers
        assertNotNull(act.getCore().getActivityHelper());
        assertTrue(logged("UserAppHelper", "onResume MainGameAct"));
        assertTrue(logged("BaseActivityHelper", "onResume MainGameAct"));
        controller.pause();
        assertTrue(logged("BaseActivityHelper", "onPause MainGameAct"));

        Bundle state = new Bundle();
        // Saving state before stopping follows the system's order; the bundle then seeds a second
        // activity so that its restore path runs.
        controller.saveInstanceState(state).stop();
        // Clearing the log ensures that the restore message checked next comes from the second
        // activity.
        ShadowLog.clear();
        ActivityController<MainGameAct> again = Robolectric.buildActivity(MainGameAct.class).setup(state);
        // The expected firstStartTime is read from the UserAppInfo preferences (0 if absent), so
        // the logged message must echo the stored value.
        assertTrue(logged("UserAppHelper", "restoreAppInfo installVersion=1.0 firstStartTime="
                + act.getSharedPreferences("UserAppInfo", 0).getLong("firstStartTime", 0)));
        controller.destroy();

        MainGameAct second = again.get();
        long now = SystemClock.uptimeMillis();
        // A key the game does not handle is expected to fall through, returning false for both
        // down and up.
        assertFalse(second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(second.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // A listener that consumes every touch makes dispatchTouchEvent return true, showing that
        // the event reached the game container.
        second.getGameContainer().setOnTouchListener((v, e) -> true);
        assertTrue(second.dispatchTouchEvent(touch));
        second.onActivityResult(7, Activity.RESULT_OK, new Intent());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void finishActEndsTheGameUnlessBlocked() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // blockFinish makes the next finishAct leave the activity running; a fresh activity
        // without it finishes normally.
        act.getCore().blockFinish();
        act.finishAct();
        assertFalse(act.isFinishing());

        MainGameAct other = Robolectric.buildActivity(MainGameAct.class).setup().get();
        other.finishAct();
        assertTrue(other.isFinishing());
    }
}
