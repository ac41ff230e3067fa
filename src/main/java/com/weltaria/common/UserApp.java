package com.weltaria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jh.ali.ApiSdkApplication;
import com.jh.ali.BaseApplicationHook;
import com.jh.debuglog.DebugLog;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.act.v2.ActivityTracker;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.utils.NamedThreadFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's Application. onCreate runs the SDK's start-up (initApp); every module that must be
 * running before a screen shows is started from there.
 */
public class UserApp extends Application {

    private static final String TAG = "UserApp";

    /** SharedPreferences file behind the get/setSharePrefParam* members. */
    private static final String SHARE_PREF_NAME = "UserAppParams";

    /**
     * Set in onCreate. Until then curApp() returns null.
     */
    private static UserApp instance;

    /**
     * Held in memory only; every new process starts allowing interstitials again.
     */
    private static boolean allowShowInter = true;

    private ExecutorService threadPool;

    /** The modules that take part in the start-up and in every resume. */
    private final List<BaseApplicationHook> appHooks =
            Collections.<BaseApplicationHook>singletonList(new ApiSdkApplication());

    public static UserApp curApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that everything initApp starts can already call curApp().
        instance = this;
        // Must exist before initApp, which hands it to StatisticHelper. A cached pool makes
        // threads on demand and reclaims idle ones.
        threadPool = Executors.newCachedThreadPool(new NamedThreadFactory("UserAppPool"));
        // Registered before initApp so the first Activity is tracked.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        initApp();
    }

    /**
     * The SDK start-up, in the order the modules depend on each other.
     */
    protected void initApp() {
        LogD(TAG, "initApp pkg=" + getPackageName() + " version=" + UserAppHelper.getVersionName(this)
                + " type=" + UserAppHelper.getAppType());
        // First, so the install version and first start time are ready for everything started
        // after it.
        UserAppHelper.getInstance().restoreAppInfo();
        DebugLog.IFTEST = SwitchConfig.getBoolean("IFTEST", false);
        // init must come before refresh, which uses the instance.
        OnlineParams.init(this);
        OnlineParams.getInstance().refresh();
        StatisticHelper.initApp(this, threadPool);
        StatisticHelper.reportRetention(this);
        // The hooks start last, after the online parameters and statistics.
        for (BaseApplicationHook hook : appHooks) {
            hook.initApp(this);
        }
    }

    public List<BaseApplicationHook> getAppHooks() {
        return appHooks;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /** The game's Activity in front. */
    public Activity getMainAct() {
        return ActivityTracker.getInstance().getActivity();
    }

    // ---- logging: every log helper of the SDK ends here ----

    public static void LogD(String tag, String msg) {
        // Log rejects a null message; String.valueOf turns it into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** A build marked debuggable. */
    public static boolean isDebugVersion() {
        // False before onCreate has run.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The ShowLog setting: plain logs in a release build. */
    public static boolean isShowLog() {
        return SwitchConfig.getBoolean("ShowLog", false);
    }

    // ---- app info ----

    public static String getAppPkgName(Context ctx) {
        return ctx.getPackageName();
    }

    public static int getVersionCode(Context ctx) {
        try {
            // 0 when the package lookup fails.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The DesignMode setting: 1 is the build under store review. */
    public static int getDesignMode(Context ctx) {
        return SwitchConfig.getInt("DesignMode", 0);
    }

    public static String getAppChannelStatic() {
        return UserAppHelper.getUmengChannel();
    }

    // ---- shared preferences ----

    private SharedPreferences sharePref() {
        return getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getSharePrefParamValue(String key, String defValue) {
        return sharePref().getString(key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        sharePref().edit().putString(key, value).apply();
    }

    public int getSharePrefParamIntValue(String key, int defValue) {
        return sharePref().getInt(key, defValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        sharePref().edit().putInt(key, value).apply();
    }

    // ---- UI helpers ----

    public static void showToast(final Context ctx, final String msg) {
        // Posted to the main looper so it can be called from any thread; a Toast needs a Looper
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        // Uses the Application, so it needs onCreate to have run.
        showToast(instance, msg);
    }

    /** Request code of the SDK's Activities that answer with a result (the video ads). */
    public static final int REQUEST_CODE_SDK = 0x5DB;

    /**
     * Opens an Activity of the SDK from the caller's Activity, for a result under REQUEST_CODE_SDK;
     * with newTask, or from a caller that is no Activity, it opens in a new task with no result.
     */
    public static void startActivityForResult(Context ctx, Class<?> cls, boolean newTask, Bundle extras) {
        Intent intent = new Intent(ctx, cls).putExtras(extras);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK or startActivity
        // throws. A new task sends no result back.
        if (newTask || !(ctx instanceof Activity)) {
            ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_SDK);
        }
    }

    /**
     * A message dialog with a positive button and a cancel button; negative may be null.
     */
    public static void showMessage2(Activity act, String title, String msg, String positiveText,
                                    DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        // With a null listener the cancel button still dismisses the dialog.
        new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .show();
    }

    /** Interstitial ads are held back while an outside Activity (camera, album) is open. */
    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static boolean isAllowShowInter() {
        return allowShowInter;
    }
}
