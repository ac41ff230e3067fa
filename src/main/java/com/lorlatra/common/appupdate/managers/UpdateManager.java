/*
 * Singleton entry point that wires update checking, dialogs, APK download and network monitoring
 * for one Activity. init builds the downloader, the dialog manager and the strategy checker, whose
 * download request triggers reDownload, and schedules the first check ten seconds later. Dialogs
 * are shown from a single background thread through showClickDialog or checkToShowDialog, and are
 * skipped when the server version equals the installed one. A finished download is installed at
 * once only while an update dialog is showing. release stops the thread, the download and the
 * network receiver and clears the singleton.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateConstants;
import com.lorlatra.common.appupdate.listener.DownloadListener2;
import com.lorlatra.common.appupdate.listener.NetworkChangeListener;
import com.lorlatra.common.appupdate.receiver.NetWorkChangeReceiver;
import com.lorlatra.common.appupdate.utils.AppUpdatePrefs;
import com.lorlatra.common.appupdate.utils.UpdateActionUtils;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.utils.AppInfoHelper;
import com.weltaria.common.utils.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 对外统一接口
 */
public class UpdateManager {
    /**
     * release clears this, and the delayed check in init compares against it to detect a released
     * manager.
     */
    private static UpdateManager instance;
    private WeakReference<Activity> activityRef; // 弱引用避免内存泄漏
    private StrategyUpdateChecker updateChecker;
    private UpdateDialogManager dialogManager;
    private ApkDownloader downloader;
    private NetWorkChangeReceiver networkReceiver;
    /**
     * Non-null while a dialog thread runs; a request made during that time is dropped, not queued.
     */
    private Thread dialogThread;
    private Runnable dialogTask;
    /**
     * Installed version name read in init; isSameVersion compares it to the server's version
     * string.
     */
    private String localVersion;

    // 单例模式
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    // 初始化，传入Activity
    public void init(Activity activity) {
        // setDownloadListener, stopDownload, setStatus and release use the objects created here
        // without null checks, so init must run first. Calling it again replaces all of them.
        activityRef = new WeakReference<>(activity);
        localVersion = AppInfoHelper.getInstance().getVersionName(activityRef.get());
        downloader = new ApkDownloader(activityRef.get(), new ApkDownloader.DownloadFileCallback() {
            @Override
            public void onFileDownloaded(File apkFile) {
                onDownloadComplete(apkFile);
            }
        });
        dialogManager = new UpdateDialogManager(activityRef.get());
        updateChecker = new StrategyUpdateChecker(activityRef.get(), new StrategyUpdateChecker.UpdateDownloadCallback() {
            @Override
            public void onDownloadRequested(UpdateApp update) {
                reDownload();
            }
        });
        AppUpdatePrefs.checkAndClearInstallSuccess(activityRef.get()); // 检查安装状态
        // The first update check runs 10 seconds after init, on the main thread, unless the
        // manager has been released by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (instance == UpdateManager.this) startCheckUpdate();
            }
        }, 10_000L);

    }

    public void setDownloadListener(DownloadListener2 listener) {
        downloader.setListener(listener);
    }

    public void startCheckUpdate() {
        DebugLog.d(UpdateConstants.TAG, "startCheckUpdate..>" + updateChecker);
        // Returns quietly before init, and skips the server check while an APK download is
        // running.
        if (updateChecker == null) return;
        if (downloader.isDownloading()) {
            DebugLog.d(UpdateConstants.TAG, "APP正在更新！");
            return;
        }
        updateChecker.checkUpdate();
    }

    // 重新下载
    public void reDownload() {
        // Needs a fetched update. The receiver is registered before the download starts, so a
        // reconnect during it can restart the download.
        if (updateChecker == null || updateChecker.getUpdateApp() == null) return;
        registerNetworkReceiver();
        downloader.startDownload(updateChecker.getUpdateApp());
    }

    // 下载成功
    private void onDownloadComplete(File apkFile) {
        // Clears the stored Wi-Fi download flag, then logs success by the current network type.
        AppUpdatePrefs.saveWifiDownloadState(activityRef.get(), false);
        if (UpdateUtils.isWifiConnected(activityRef.get())) {
            UpdateActionUtils.logWifiDownloadSuccess();
        } else {
            UpdateActionUtils.logMobileDownloadSuccess();
        }
        // Installation starts at once only while an update dialog is showing; otherwise the
        // completion is only logged.
        if (dialogManager.isDialogShowing()) {
            UpdateUtils.installApk(activityRef.get(), apkFile);
        }
        DebugLog.d(UpdateConstants.TAG, "下载完成");
    }

    // 停止下载
    public void stopDownload() {
        downloader.stopDownload();
    }

    // 点击热更入口触发弹窗
    public void showClickDialog() {
        // false marks a user click, which skips most display limits in UpdateDialogManager;
        // checkToShowDialog passes true for the full set.
        showDialogInBackground(false);
    }

    // 检查时触发弹窗
    public void checkToShowDialog() {
        showDialogInBackground(true);
    }

    /**
     * 在后台线程中处理弹窗展示
     *
     * @param check true：更新检查，false：点击触发
     */
    private void showDialogInBackground(final boolean check) {
        // Nothing to show until init has run and the checker holds an update.
        if (updateChecker == null || updateChecker.getUpdateApp() == null || dialogManager == null)
            return;
        // 弹窗线程；
        if (dialogThread == null) {
            // The worker clears both fields when it finishes; release clears them too when it
            // interrupts a live thread.
            dialogTask = new Runnable() {
                @Override
                public void run() {
                    // The thread fields are cleared on the same-version path too, so later
                    // showDialogInBackground calls are not ignored.
                    if (!isSameVersion()) {
                        dialogManager.showDialog(updateChecker.getUpdateApp(), check);
                    }
                    dialogTask = null;
                    dialogThread = null;
                }
            };
            dialogThread = new Thread(dialogTask);
            dialogThread.start();
        }
    }

    /**
     * 是否同版本
     */
    private boolean isSameVersion() {
        String serverVersion = updateChecker.getUpdateApp().getNewVersion();
        // Exact string match, so "1.2" and "1.2.0" count as different and a dialog is still
        // offered.
        return localVersion.equals(serverVersion);
    }

    public void setStatus(int status) {
        dialogManager.setStatus(status);
    }

    /**
     * 判断是否常驻更新
     */
    public boolean isResidentUpdate() {
        if (activityRef.get() == null || updateChecker == null
                || updateChecker.getUpdateApp() == null) return false;
        // Resident means isResident() returns 1. It turns off once the installed version equals
        // the server version.
        return updateChecker.getUpdateApp().isResident() == 1 && !isSameVersion();
    }

    /**
     * 注册网络变化监听
     */
    private void registerNetworkReceiver() {
        // Registers at most one receiver per manager; with no Activity, nothing is registered.
        if (activityRef.get() == null || networkReceiver != null)
            return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkChangeReceiver();
        networkReceiver.setNetworkChangeListener(new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean connected, boolean isWifi) {
                DebugLog.w(UpdateConstants.TAG, "netWorkChange...>" + connected + "<count>" + downloader.getRetryCount());
                // A reconnect restarts the download only while the downloader reports a retry
                // count of exactly 1.
                if (connected && downloader.getRetryCount() == 1) {
                    DebugLog.w(UpdateConstants.TAG, "reDownload...>");
                    reDownload();
                }
            }
        });
        activityRef.get().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 取消网络状态变化监听
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && activityRef.get() != null)
            activityRef.get().unregisterReceiver(networkReceiver);
    }

    // 释放资源
    public void release() {
        // Interrupting only signals the thread; run() does not check it, so a show already under
        // way still reaches the UI thread.
        if (dialogThread != null && dialogThread.isAlive()) {
            dialogThread.interrupt(); // 中断线程
            dialogTask = null;
            dialogThread = null;
        }
        downloader.stopIfDownloading();
        unregisterNetworkReceiver();
        // With the singleton cleared, the pending delayed check from init skips, and the next
        // getInstance builds a new manager that needs init.
        instance = null;
    }

}
