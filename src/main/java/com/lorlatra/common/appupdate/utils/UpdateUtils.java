package com.lorlatra.common.appupdate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.act.v2.ActivityTracker;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;

/**
 * The update module's checks and actions on the APK, the network and the app.
 */
public class UpdateUtils {

    private static final String TAG = "DBTAppUpdate";

    /** Where the strategy's APK is downloaded to. */
    public static File getApkFile(UpdateApp app) {
        return new File(app.getTargetPath(), "update_" + app.getNewVersion() + ".apk");
    }

    /** The strategy's APK is on disk, whole (its MD5 matches when the strategy gives one). */
    public static boolean isDownloaded(UpdateApp app) {
        if (app == null || TextUtils.isEmpty(app.getTargetPath())) {
            return false;
        }
        File apk = getApkFile(app);
        if (!apk.isFile() || apk.length() == 0) {
            return false;
        }
        try {
            return TextUtils.isEmpty(app.getApkMd5()) || app.getApkMd5().equalsIgnoreCase(EncryptUtil.getFileMd5(apk.getPath()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isApkDownloaded(UpdateAppBean bean) {
        return isDownloaded(bean);
    }

    public static boolean isApkReady(UpdateApp app) {
        return isDownloaded(app);
    }

    /** Hands the APK to the system installer and records the install as pending. */
    public static void installApk(Context context, File apk) {
        DebugLog.log(TAG, "install " + apk);
        Uri uri = context instanceof Activity ? BaseActivityHelper.getFileUri((Activity) context, apk) : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppUpdatePrefs.saveInstallSuccessStatus(context, true);
        context.startActivity(intent);
    }

    public static boolean isDownloading(Context context) {
        return DownloadService.isDownloading();
    }

    public static boolean isWifi(Context context) {
        return "wifi".equals(NetworkUtil.getNetworkName(context));
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** An APK was handed to the installer and its version has not started yet. */
    public static boolean isInstallSuccessPending(Context context) {
        return AppUpdatePrefs.isInstallSuccessStatus(context);
    }

    /** The app is in front, showing the Activity of that class. */
    public static boolean isAppInForeground(Context context, String activityClassName) {
        Activity front = ActivityTracker.getInstance().getActivity();
        return ActivityTracker.getInstance().isForeground() && front != null
                && front.getClass().getName().equals(activityClassName);
    }

    public static int getScaledHeight(float px, Activity activity) {
        return Math.round(px);
    }

    public static View inflateView(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }
}
