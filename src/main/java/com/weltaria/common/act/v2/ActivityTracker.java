package com.weltaria.common.act.v2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tallara.common.statistic.StatisticHelper;

import java.lang.ref.WeakReference;

/**
 * Follows the app's Activities (UserApp registers it): hands out the one in front and tells the
 * statistics when the app goes to the background and comes back.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Eagerly built singleton. The counters only make sense while this one object is the
     * registered callback.
     */
    private static final ActivityTracker instance = new ActivityTracker();

    private WeakReference<Activity> current = new WeakReference<>(null);

    /** Activities started and not stopped; the app is in front while there is one. */
    private int started;
    private boolean wentBackground;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return current.get();
    }

    public boolean isForeground() {
        return started > 0;
    }

    private void track(Activity activity) {
        // Held weakly so a tracked Activity can still be collected; getActivity may then return
        // null.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        track(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 after a real background counts as coming back. The app's first
        // start is not reported, because wentBackground is still false.
        if (started++ == 0 && wentBackground) {
            StatisticHelper.onAppForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        track(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The last stop sends the app to the background. Moving between Activities keeps the count
        // above zero, since the next one starts before the old one stops.
        if (--started == 0) {
            wentBackground = true;
            StatisticHelper.onAppBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed Activity is still the current one, so a finishing
        // Activity does not wipe a newer one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
