package com.weltaria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatra.common.appupdate.service.DownloadService;
import com.weltaria.common.UserApp;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the game as a user would: UserApp, then MainGameAct, under Robolectric. It prints the
 * app's log and what the screen holds. Not a test (surefire's patterns leave it out); run it with
 * mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GameStart {

    /** Prints what the app logged so far and streams the rest. */
    public static void streamLog() {
        // Replays the lines logged before streaming started: errors as E/, every other level as
        // D/.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type == android.util.Log.ERROR ? "E/" + item.tag + ": " + item.msg
                    : "D/" + item.tag + ": " + item.msg);
        }
        // From here on ShadowLog writes each new line to stdout as it is logged.
        ShadowLog.stream = System.out;
    }

    @BeforeClass
    public static void backend() {
        // start() also sets the BackendHost setting, so it must run before UserApp is created.
        System.out.println("backend stand-in on " + Backend.start().url());
    }

    @Test
    public void start() {
        // Streaming starts before the activity is built, so the lines from setup show up live.
        streamLog();
        // Robolectric binds no service by itself: hand it the update module's download service
        shadowOf(UserApp.curApp()).setComponentNameAndServiceForBindService(
                new ComponentName(UserApp.curApp(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // Moves Robolectric's clock to the wall time before the app reads it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // let the start-up's network work (online parameters, statistics) come back, then the
        // update check that runs ten seconds after the start
        Backend.waitFor(() -> false, 2000);
        // Advances the looper's clock by 10 seconds without waiting, which lets the delayed update
        // check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.waitFor(() -> false, 2000);
        System.out.println(Screen.dump(act));
        System.out.println("== the backend stand-in received ==");
        // start() returns the stub that is already running, and with it everything it has
        // received.
        for (BackendStub.Received r : Backend.start().receivedAll()) {
            System.out.println(r);
        }
    }

    /** Text form of a screen: its view tree and the dialogs on top. */
    public static class Screen {
        /**
         * The decor view tree, then each dialog that is still showing. getShownDialogs also lists
         * dialogs that have been dismissed.
         */
        public static String dump(android.app.Activity act) {
            StringBuilder sb = new StringBuilder("== screen of " + act.getClass().getSimpleName() + " ==\n");
            tree(act.getWindow().getDecorView(), 0, sb);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    sb.append("== dialog ").append(d.getClass().getSimpleName()).append(" ==\n");
                    tree(d.getWindow().getDecorView(), 0, sb);
                }
            }
            return sb.toString();
        }

        /** The first text view with this text under the view; null without one. */
        public static View find(View view, String text) {
            // contentEquals compares against the CharSequence, so styled text matches too. The
            // search is depth-first and returns the first match in child order.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        static void tree(View v, int depth, StringBuilder sb) {
            // GONE views are left out together with their subtrees. INVISIBLE views are still
            // printed.
            if (v.getVisibility() == View.GONE) {
                return;
            }
            // Two spaces per level of depth.
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            sb.append('\n');
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    tree(g.getChildAt(i), depth + 1, sb);
                }
            }
        }
    }
}
