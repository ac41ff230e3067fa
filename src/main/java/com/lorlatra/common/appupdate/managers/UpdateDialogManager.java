/*
 * Decides whether an update or install prompt may appear on one Activity, and shows it. showDialog
 * picks the install dialog when the update's APK is ready and the update dialog otherwise. Each
 * path first runs a blocking check on the calling thread. It then posts to the UI thread, which
 * checks again the foreground state, the status set through setStatus and the shared sShowing flag
 * before it builds and shows the dialog. The check argument separates automatic checks, which face
 * the full list of display limits, from user clicks, which only need a live Activity and no dialog
 * already showing.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.os.Bundle;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateConstants;
import com.lorlatra.common.appupdate.dialog.AbstractUpdateDialog;
import com.lorlatra.common.appupdate.dialog.BannerUpdateDialog;
import com.lorlatra.common.appupdate.dialog.UpdateDialog2;
import com.lorlatra.common.appupdate.utils.AppUpdatePrefs;
import com.lorlatra.common.appupdate.utils.UpdateActionUtils;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.utils.DebugLog;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * 管理弹框的展示
 */
public class UpdateDialogManager {
    /**
     * Each manager is bound to one Activity; the shown-dialog flag is the static
     * AbstractUpdateDialog.sShowing, shared by all instances.
     */
    private static final String TAG = UpdateConstants.TAG + "-" + UpdateDialogManager.class.getSimpleName();
    private final Activity activity;
    private AbstractUpdateDialog updateDialog; // 当前显示的更新弹窗
    /**
     * Only STATUS_IDLE (0) lets the UI-thread step show a dialog; any other value set through
     * setStatus makes it skip.
     */
    private int status = UpdateConstants.STATUS_IDLE; // 当前界面状态（resume/pause）

    public UpdateDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查是否需要拦截更新弹框，返回 true 表示不展示
     */
    private boolean isUpdateDialogBlocked(boolean check, UpdateApp app) {
        // Checks run in order and the first match blocks. With check false (a user click), only
        // this check and the sShowing test apply.
        if (activity == null || activity.isFinishing()) {
            DebugLog.w(TAG, "context 为空，或 当前界面正在结束");
            return true;
        }
        if (isDialogShowing()) {
            DebugLog.w(TAG, "当前有弹窗正在展示");
            return true;
        }
        if (!check) return false;
        if (UpdateUtils.isDownloading(activity)) {
            DebugLog.w(TAG, "当前正在下载，不展示弹窗");
            return true;
        }
        int silentDownloadCount = app.getIsSilentDownload();
        int alertDownloadCount = AppUpdatePrefs.getAlertSilentDownloadCount(activity);
        // A positive silent-download limit holds the prompt back until the stored counter reaches
        // it. For example, a limit of 3 with a count of 1 blocks, while a count of 3 lets it pass.
        // A limit of zero or less disables this check.
        if (silentDownloadCount > 0 && alertDownloadCount < silentDownloadCount) {
            DebugLog.w(TAG, "当前静默非WiFi下载条件限制次数:" + silentDownloadCount + ",当前次数:" + alertDownloadCount + ",不展示弹窗");
            return true;
        }
        if (AppUpdatePrefs.isTodayNotNeedShow(activity)) {
            DebugLog.w(TAG, "今天不再展示");
            return true;
        }
        // The ignore check compares the stored choice against the server's new version string.
        String serverVersion = app.getNewVersion();
        if (AppUpdatePrefs.isIgnoredVersion(activity, serverVersion)) {
            DebugLog.w(TAG, "用户选择忽略该版本");
            return true;
        }
        // Display-count and time-window limits apply only when isConstraint is non-zero, and
        // either limit reached blocks. showUpdateDialog calls recordAlertDisplay under the same
        // constraint and check conditions.
        if (app.isConstraint() != 0 &&
                (AppUpdatePrefs.isDisplayCountReached(activity.getApplicationContext(), app.getShowCountLimit()) ||
                        AppUpdatePrefs.isAlertWithinMinutes(activity.getApplicationContext(), app.getShowFrequencyLimit()))) {
            DebugLog.w(TAG, "非强制更新时生效，次数限制 或者 频率限制");
            return true;
        }
        // 当前界面处于暂停状态时不展示
        if (status == UpdateConstants.STATUS_PAUSED) {
            DebugLog.w(TAG, "当前 Activity 为 onPause ....");
            return true;
        }
        return false;
    }

    // 对外统一展示弹窗的入口（自动判断走安装or更新弹窗）
    public void showDialog(UpdateApp app, boolean check) {
        // Only UndeclaredThrowableException is caught and printed. Any other runtime exception
        // from the dialog paths reaches the caller, which for UpdateManager is its background
        // dialog thread.
        try {
            if (check) {
                DebugLog.d(TAG, "checkToShowDialog");
            } else {
                DebugLog.d(TAG, "showClickDialog");
                // A click is logged even when the dialog that follows is then blocked.
                UpdateActionUtils.logClickUpdate();
            }
            // An APK already downloaded for this update leads to the install prompt instead of an
            // offer to download again.
            if (UpdateUtils.isApkReady(app)) {
                showInstallDialog(app, check);
            } else {
                showUpdateDialog(app, check);
            }
        } catch (UndeclaredThrowableException e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示安装弹窗
     */
    public void showInstallDialog(final UpdateApp app, final boolean check) {
        // The install prompt skips the update-specific limits; for an automatic check, the only
        // extra block is the daily opt-out.
        if (isInstallDialogBlocked(check)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable(UpdateConstants.DIALOG_VALUES_KEY, app);
                bundle.putInt(UpdateConstants.DIALOG_FUNCTION_KEY, UpdateConstants.FUNCTION_INSTALL);
                boolean foreground = UpdateUtils.isAppInForeground(activity, activity.getClass().getName());
                DebugLog.d(TAG, "showInstallDialog mStatus: " + status + "<.dialog.isShow.>" + AbstractUpdateDialog.sShowing + "<.foreground.>" + foreground);
                // When the dialog is not shown, sShowing keeps only a dialog still on screen, so a
                // stale "showing" flag is cleared after one skipped attempt. The dialog is built
                // only when it shows, since building it takes over the download listener.
                if (!foreground || status != UpdateConstants.STATUS_IDLE || AbstractUpdateDialog.sShowing) {// 非resume 情况不弹窗  &&  展示弹窗时不再展示
                    AbstractUpdateDialog.sShowing = updateDialog != null && updateDialog.isShowing();
                    return;
                }
                // Install prompts use UpdateDialog2 alone, and FUNCTION_INSTALL in the saved state
                // marks which action it offers.
                updateDialog = new UpdateDialog2(activity, app);
                DebugLog.d(TAG, "安装弹窗展示~");
                updateDialog.setSavedState(bundle).show();
                UpdateActionUtils.logInstallDialogShow();
                // Set after show, so isDialogShowing returns true for every manager until the flag
                // is cleared again.
                AbstractUpdateDialog.sShowing = true;
            }
        });
    }

    /**
     * A missing or finishing Activity, or a dialog already shown, blocks both clicks and automatic
     * checks.
     */
    private boolean isInstallDialogBlocked(boolean check) {
        if (activity == null || activity.isFinishing()) {
            DebugLog.w(TAG, "context 为空，或 当前界面正在结束");
            return true;
        }
        if (isDialogShowing()) {
            DebugLog.w(TAG, "当前有弹窗正在展示");
            return true;
        }
        if (check && AppUpdatePrefs.isTodayNotNeedShow(activity)) {
            DebugLog.w(TAG, "安装弹窗今天不展示");
            return true;
        }
        return false;
    }

    /**
     * 展示更新弹窗
     */
    public void showUpdateDialog(final UpdateApp app, final boolean check) {
        // Pre-check on the caller's thread. The UI-thread step rechecks foreground, status and
        // sShowing because these can change before the Runnable runs.
        if (isUpdateDialogBlocked(check, app)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable(UpdateConstants.DIALOG_VALUES_KEY, app);
                bundle.putInt(UpdateConstants.DIALOG_FUNCTION_KEY, UpdateConstants.FUNCTION_UPDATE);
                boolean foreground = UpdateUtils.isAppInForeground(activity, activity.getClass().getName());
                DebugLog.d(TAG, "showDialog mStatus: " + status + "<.dialog.isShow.>" + AbstractUpdateDialog.sShowing + "<.foreground.>" + foreground);
                // Same skip rule as the install path: a background Activity, a non-idle status or
                // a visible dialog stops the show and refreshes sShowing from this manager's own
                // dialog.
                if (!foreground || status != UpdateConstants.STATUS_IDLE || AbstractUpdateDialog.sShowing) {// 非resume 情况不弹窗  &&  展示弹窗时不再展示
                    AbstractUpdateDialog.sShowing = updateDialog != null && updateDialog.isShowing();
                    return;
                }
                // 判断需要展示哪种更新样式哪种弹框
                if (1 == app.getUpdateStore()) {
                    DebugLog.d(TAG, "UPDATE_FROM_STORE");
                    updateDialog = new UpdateDialog2(activity, app);
                } else if (app.getAlertType() == UpdateConstants.ALERT_TYPE_NO_PIC) {
                    DebugLog.d(TAG, "ALERT_TYPE_NO_PIC");
                    updateDialog = new UpdateDialog2(activity, app);
                } else {
                    DebugLog.d(TAG, "ALERT_TYPE_WITH_PIC");
                    updateDialog = new BannerUpdateDialog(activity, app);
                }
                DebugLog.d(TAG, "升级弹窗展示~");
                updateDialog.setSavedState(bundle).show();
                UpdateActionUtils.logUpdateDialogShow();
                AbstractUpdateDialog.sShowing = true;
                // Only automatic shows of constrained updates are recorded, so user clicks never
                // count toward the display limit.
                if (app.isConstraint() != 0 && check)
                    AppUpdatePrefs.recordAlertDisplay(activity.getApplicationContext(), app.getShowCountLimit());
            }
        });
    }

    // 主动取消弹窗
    public void dismissDialog() {
        // Dismisses only the dialog this manager built; when there is none, it only logs.
        if (updateDialog != null) {
            updateDialog.dismiss();
            DebugLog.d(TAG, " mUpdateDialog dismiss ");
        } else {
            DebugLog.d(TAG, "mUpdateDialog is null ");
        }
    }

    // 判断是否已有弹窗展示
    public boolean isDialogShowing() {
        // Reads the static flag, so a dialog shown through any manager instance counts.
        return AbstractUpdateDialog.sShowing;
    }

    /**
     * Called from UpdateManager.setStatus. The value gates both the pause test in the pre-check
     * and the UI-thread show.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
