/*
 * Accumulates foreground time in preferences in steps of TICK_SECONDS. A runnable drives this by
 * reposting itself on the main-thread Handler every 30 seconds, starting once a listener is added.
 * Each tick that finds the app in the foreground adds 30 to the stored total. It then passes the
 * new total and the 30-second step to every listener.
 */
package com.weltaria.common.onlinetime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's online time (seconds in the foreground, kept across starts) and tells its
 * listeners on every tick.
 */
public class DBTOnlineTimeAgent {

    public static final int TICK_SECONDS = 30;
    private static final String PREF_NAME = "DBTOnlineTime";
    private static final String KEY_LIVE_TIME = "liveTime";

    private static final DBTOnlineTimeAgent instance = new DBTOnlineTimeAgent();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private final List<OnlineTimeListener> listeners = new ArrayList<>();

    public static DBTOnlineTimeAgent instance() {
        return instance;
    }

    public void addTimeCallback(OnlineTimeListener listener) {
        listeners.add(listener);
        // Removing before posting restarts the 30-second wait and leaves a single pending tick, so
        // adding more listeners does not multiply the ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_SECONDS * 1000L);
    }

    private void tick() {
        if (ActivityTracker.getInstance().isForeground()) {
            long liveTime = UserApp.curApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .getLong(KEY_LIVE_TIME, 0) + TICK_SECONDS;
            UserApp.curApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(KEY_LIVE_TIME, liveTime).apply();
            // Iterating a copy lets a listener add listeners during its callback without
            // disturbing this loop.
            for (OnlineTimeListener listener : new ArrayList<>(listeners)) {
                listener.onTimeTick(liveTime, TICK_SECONDS);
            }
        }
        // Posted whether or not the app is in the foreground, so ticking continues once started.
        handler.postDelayed(tick, TICK_SECONDS * 1000L);
    }
}
