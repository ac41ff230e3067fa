package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Static facade of the app for the SDK's modules, and the keeper of the app info that outlives a
 * process (install version, first start). Members that UserApp also has forward to it.
 */
public class UserAppHelper {

    private static final String TAG = "UserAppHelper";
    private static final String APP_INFO_PREF = "UserAppInfo";
    private static final String KEY_INSTALL_VERSION = "installVersion";
    private static final String KEY_FIRST_START_TIME = "firstStartTime";

    private static UserAppHelper instance;

    private String installVersion;
    private long firstStartTime;

    public static synchronized UserAppHelper getInstance() {
        if (instance == null) {
            instance = new UserAppHelper();
        }
        return instance;
    }

    private SharedPreferences appInfoPrefs() {
        return curApp().getSharedPreferences(APP_INFO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Reads the app info back; on the very first start it is created from this version and now.
     */
    public void restoreAppInfo() {
        SharedPreferences sp = appInfoPrefs();
        installVersion = sp.getString(KEY_INSTALL_VERSION, null);
        firstStartTime = sp.getLong(KEY_FIRST_START_TIME, 0);
        if (installVersion == null) {
            installVersion = getVersionName(curApp());
            firstStartTime = System.currentTimeMillis();
            saveAppInfo();
        }
        LogD(TAG, "restoreAppInfo installVersion=" + installVersion + " firstStartTime=" + firstStartTime);
    }

    public void saveAppInfo() {
        appInfoPrefs().edit().putString(KEY_INSTALL_VERSION, installVersion)
                .putLong(KEY_FIRST_START_TIME, firstStartTime).apply();
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getFirstStartTime() {
        return firstStartTime;
    }

    /** Called by the Activity delegate on every resume. */
    public void onResume(Activity act) {
        LogD(TAG, "onResume " + act.getClass().getSimpleName());
    }

    /** A start-up task the launcher reports on (e.g. the online parameters). */
    public void registerLauncherTask(String name, boolean wait) {
        LogD(TAG, "launcher task " + name + " started, wait=" + wait);
    }

    public void notifyComplateLauncherTask(String name, boolean success) {
        LogD(TAG, "launcher task " + name + " done, success=" + success);
    }

    // ---- static facade ----

    public static Context curApp() {
        return UserApp.curApp();
    }

    public static void LogD(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static boolean isShowLog() {
        return UserApp.isShowLog();
    }

    public static String getAppType() {
        return SwitchConfig.getConfigValue("AppType", null, AppType.GAME);
    }

    public static String getVersionName(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
