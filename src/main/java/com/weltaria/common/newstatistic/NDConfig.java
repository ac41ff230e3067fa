/*
 * Holds the process-wide ND statistics settings in one lazily created singleton. The pause flag,
 * time zone, mode and debug switch are volatile fields. Public setters write them and
 * package-private getters read them, so a write on one thread is visible to readers on other
 * threads. The preferences are opened once, in the constructor, and handed out as an
 * already-completed Future. Both upload URLs are rebuilt on each call from the resolved default
 * host plus a fixed path.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.net.HostHelper;

import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Settings of the ND statistics: the server, the time zone of event times, the mode, and whether
 * the periodic upload is paused (it pauses while nothing new was tracked).
 */
public class NDConfig {

    public enum ModeEnum {
        /** Events are batched by interval and bulk size. */
        NORMAL,
        /** Every event is sent at once. */
        DEBUG
    }

    static final String DEFAULT_HOST = "https://ndstat.example";
    private static final String EVENT_PATH = "/NDStatistic/event/upload.do";
    private static final String USER_INFO_PATH = "/NDStatistic/userinfo/upload.do";
    private static final String PREFS_NAME = "com.weltaria.ndstatistic";

    private static NDConfig instance;

    private final Future<SharedPreferences> preferences;
    private volatile boolean paused;
    private volatile TimeZone timeZone = TimeZone.getDefault();
    private volatile ModeEnum mode = ModeEnum.NORMAL;
    private volatile boolean debugMode;

    private NDConfig(final Context context) {
        // The FutureTask is wrapped around a plain preferences lookup so callers share one Future
        // type, whether or not the value is already there.
        FutureTask<SharedPreferences> task = new FutureTask<>(new Callable<SharedPreferences>() {
            @Override
            public SharedPreferences call() {
                return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        });
        // Running the task at once on the constructing thread loads the preferences here, so a
        // later get() on the Future returns without waiting.
        task.run();
        preferences = task;
    }

    /** Null without a context. */
    public static synchronized NDConfig getInstance(Context context) {
        // A null context returns the existing instance, or null before the first call that has a
        // context. Only the application context is kept, so no activity is held by the singleton.
        if (instance == null && context != null) {
            instance = new NDConfig(context.getApplicationContext());
        }
        return instance;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    boolean isPaused() {
        return paused;
    }

    public void setDefaultTimeZone(TimeZone zone) {
        timeZone = zone;
    }

    TimeZone getDefaultTimeZone() {
        return timeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    ModeEnum getMode() {
        return mode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    boolean isDebugMode() {
        return debugMode;
    }

    Future<SharedPreferences> getPreferences() {
        return preferences;
    }

    static String getEventUrl() {
        // The host is resolved through HostHelper on every call rather than cached here.
        return HostHelper.resolveHost(DEFAULT_HOST) + EVENT_PATH;
    }

    static String getUserInfoUrl() {
        return HostHelper.resolveHost(DEFAULT_HOST) + USER_INFO_PATH;
    }
}
