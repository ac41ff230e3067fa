package com.weltaria.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.os.Build;
import android.view.WindowManager;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.common.utils.DayHelper;

import java.io.File;
import java.util.HashMap;

/**
 * Helper of the game's Activity: the Activity delegate makes one per Activity (init) and reports
 * each resume and pause to it.
 */
public class BaseActivityHelper {

    private static final String TAG = "BaseActivityHelper";

    private Activity activity;

    public void init(Activity act) {
        activity = act;
        UserApp.LogD(TAG, "init " + act.getClass().getSimpleName());
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** Lays the Activity's window into the display cutout as the mode says (API 28+). */
    public static void setDisplayCutoutMode(Activity act, int mode) {
        // layoutInDisplayCutoutMode exists only from API 28; older releases keep their default
        // layout.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            act.getWindow().setAttributes(lp);
        }
    }

    /** Opens the app's page in the store (any store when marketName is empty). */
    public static void gotoMaket(Activity act, String pkg, String marketName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!TextUtils.isEmpty(marketName)) {
            intent.setPackage(marketName);
        }
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast says no app store was found.
            UserApp.showToast(act, "未找到应用商店");
        }
    }

    /** A content URI of the file for other apps (camera, installer), through the FileProvider. */
    public static Uri getFileUri(Activity act, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** "wifi", "mobile", or "" without a network. */
    public static String getNetworkTypeStatic() {
        return NetworkUtil.getNetworkName(UserApp.curApp());
    }

    /** 1 in a debug build, else 0. */
    public static int getAppDebugStatic() {
        return UserApp.isDebugVersion() ? 1 : 0;
    }

    /** The version name of the first start. */
    public static String getInstallVersion(Context ctx) {
        return UserAppHelper.getInstance().getInstallVersion();
    }

    /** Whether this is still the version the app was installed with. */
    public static boolean isInstallVersion(Context ctx) {
        // False after an update to a different version name.
        return UserAppHelper.getVersionName(ctx).equals(getInstallVersion(ctx));
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineParams.getParam(key);
    }

    /** The device's OAID; it needs the MSA SDK, which this build does not ship, so none. */
    public static String getOAID() {
        return "";
    }

    /** Calendar days since install. */
    public static int getLauncherDays(Context ctx) {
        return DayHelper.getInstance().getDayCount(ctx);
    }

    /** The app id of the ad mediation config (setting AdzAppId). */
    public static String getAdzConfigAppId() {
        return SwitchConfig.getConfigValue("AdzAppId", null, "");
    }

    /** An event with a label, for the in-house reporter. */
    public static void onEvent(String eventId, String label) {
        StatisticHelper.trackEventLabel(UserApp.curApp(), eventId, label);
    }

    /** An event for the statistics targets (all, when none are given). */
    public static void onNewEvent(String eventId, int... targets) {
        StatisticHelper.trackEventTargets(eventId, targets);
    }

    public static void onNewEvent(String eventId, HashMap<String, String> params) {
        // A copy that widens the value type to the Object map the reporter takes.
        StatisticHelper.trackEventMap(eventId, new HashMap<String, Object>(params));
    }

    public static void onResume(Activity act) {
        UserApp.LogD(TAG, "onResume " + act.getClass().getSimpleName());
        StatisticHelper.onResume(act);
    }

    public static void onPause(Activity act) {
        UserApp.LogD(TAG, "onPause " + act.getClass().getSimpleName());
        StatisticHelper.onPause(act);
    }
}
