/*
 * Presents the main update offer and moves it through its screens. loadData fills version, size,
 * time and the change list from updateBean2, and jumps straight to the progress screen if
 * UpdateUtils reports a download already running. setListeners registers a DownloadListener2 on
 * the UpdateManager singleton, and its callbacks switch the same views between the progress,
 * finished and cancelled-or-failed states. onRestoreState sets dialogMode and shows the
 * ready-to-install screen for FUNCTION_INSTALL. Declining a non-forced offer can open a
 * DoubleCheckDialog while no double-check flag is stored. The static isDownloadCancelled carries a
 * user stop from onClick to the failure callback.
 */
package com.lorlatra.common.appupdate.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.data.UpdateConstants;
import com.lorlatra.common.appupdate.listener.DownloadListener2;
import com.lorlatra.common.appupdate.managers.UpdateManager;
import com.lorlatra.common.appupdate.utils.AppUpdatePrefs;
import com.lorlatra.common.appupdate.utils.UpdateActionUtils;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.lorlatra.common.appupdate.view.UpdateContentAdapter;
import com.lorlatra.common.appupdate.view.UpdateProgressBar;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.MarketHelper;
import com.weltaria.common.utils.ToastHelper;
import com.weltaria.game.MainGameAct;

import java.io.File;

/**
 * Update prompt with two layouts chosen by alert_style; the same buttons change meaning as the
 * dialog moves between the offer, downloading, ready-to-install and cancelled states, tracked
 * mainly by isDownloading and dialogMode.
 */
public class UpdateDialog2 extends AbstractUpdateDialog {

    private TextView journalText;
    private RecyclerView updateContentList;
    private TextView dialogTitle;
    private TextView forceUpdateTips;
    private TextView versionName;
    private TextView packageSize;
    private TextView packageUpdateTime;
    private Button rightButton;
    private Button leftButton;
    private UpdateProgressBar progressBar;
    private TextView progressTitle;
    private TextView finishTip;
    private CheckBox wifiDownloadCheck;
    private ImageView wifiIcon;
    /**
     * Set only in onRestoreState and holds the int default until then. It is compared with
     * FUNCTION_INSTALL there and with FUNCTION_UPDATE in onClick.
     */
    private int dialogMode;
    /**
     * Time of the last guarded click in milliseconds. It starts at 0, so the first click is never
     * treated as a double.
     */
    private long lastClickTime;
    /**
     * Static, so it is shared by every instance. onClick sets it when the user stops a download,
     * and the onFailure callback reads and resets it so that one stop changes only one toast.
     */
    public static boolean isDownloadCancelled;

    /**
     * Recomputed by getLayoutId and read by loadData and the content adapter; it is false only
     * when alert_style is 1.
     */
    protected boolean defaultStyle = true;

    public UpdateDialog2(Activity activity, UpdateApp updateApp) {
        super(activity, updateApp);
    }

    @Override
    protected int getLayoutId(UpdateApp mUpdateApp) {
        // Reset first so that a style-one result from an earlier call cannot carry over into a
        // default-layout pick.
        defaultStyle = true;
        // The cast requires an UpdateAppBean. A null bean or missing info logs an error and uses
        // the default layout.
        UpdateAppBean updateAppBean = (UpdateAppBean) mUpdateApp;
        if (updateAppBean == null || updateAppBean.getInfo() == null) {
            DebugLog.logError("DBTAppUpdate", "mUpdateApp == null && mUpdateApp.getInfo()==null");
            return R.layout.dbt_update_normal_style_default;
        } else if (1 == updateAppBean.getInfo().getAlert_style()) {
            defaultStyle = false;
            return R.layout.dbt_update_normal_style_one;
        } else {
            return R.layout.dbt_update_normal_style_default;
        }
    }

    @Override
    protected void bindViews(View rootView) {
        journalText = rootView.findViewById(R.id.tv_update_journal);
        updateContentList = rootView.findViewById(R.id.tv_update_dialog_rv);
        dialogTitle = rootView.findViewById(R.id.tv_update_dialog_title);
        forceUpdateTips = rootView.findViewById(R.id.tv_force_update_tips);
        versionName = rootView.findViewById(R.id.tv_version_name);
        packageSize = rootView.findViewById(R.id.tv_package_size);
        packageUpdateTime = rootView.findViewById(R.id.tv_package_update_time);
        rightButton = rootView.findViewById(R.id.bt_right);
        leftButton = rootView.findViewById(R.id.bt_left);
        progressBar = rootView.findViewById(R.id.npb_update_progress);
        progressTitle = rootView.findViewById(R.id.tv_update_progress_title);
        finishTip = rootView.findViewById(R.id.tv_update_finish);
        wifiDownloadCheck = rootView.findViewById(R.id.cb_is_wifi_download);
        wifiIcon = rootView.findViewById(R.id.iv_is_wifi_download);
        // The wifi-only option starts checked, and the icon mirrors it through its selected state.
        // wifiIcon may be absent from the layout, so every use of it checks for null.
        wifiDownloadCheck.setChecked(true);
        if (wifiIcon != null) {
            wifiIcon.setSelected(true);
        }
    }

    @Override
    protected void loadData() {
        if (updateBean2 != null) {

            String updateTitle = updateBean2.getInfo().getApp_update_title();
            String updateContent = updateBean2.getInfo().getApp_update_info();
            // Time and size labels are a localized prefix followed by the raw value from info; the
            // version label is V plus app_version.
            String packageTime = activityRef.get().getString(R.string.package_update_time) + updateBean2.getInfo().getApp_update_time();
            String packageName = "V" + updateBean2.getInfo().getApp_version();
            String sizeString = activityRef.get().getString(R.string.package_size) + updateBean2.getInfo().getFile_size();

            // The empty branch keeps the plain labels. The alternate size prefix and bracketed
            // version (for example V2.1 becoming (V2.1)) apply only to a picture alert in style
            // one whose APK is not yet downloaded.
            if (updateBean2.getAlertType() == UpdateConstants.ALERT_TYPE_NO_PIC || defaultStyle || UpdateUtils.isApkDownloaded(updateBean2)) {

            } else {
                sizeString = activityRef.get().getString(R.string.package_size_two) + updateBean2.getInfo().getFile_size();
                packageName = "(" + packageName + ")";
            }

            versionName.setText(packageName);
            packageSize.setText(sizeString);
            packageUpdateTime.setText(packageTime);

            // defaultStyle is passed to the adapter so that the change list follows the same
            // layout choice.
            UpdateContentAdapter adapter = new UpdateContentAdapter(updateContent, defaultStyle);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
            updateContentList.setLayoutManager(layoutManager);
            updateContentList.setAdapter(adapter);

            // A null or empty title falls back to a fixed default string.
            dialogTitle.setText(TextUtils.isEmpty(updateTitle) ? "是否升级到新版本？" : updateTitle);

            // isConstraint 0 is handled as a forced update: the tips show and the left button
            // becomes exit game with the red style. Otherwise, the ignore-version option may
            // reveal the left button, a store update relabels it as refuse, and a direct update
            // shows the wifi-only choice.
            if (updateBean2.isConstraint() == 0) {
                forceUpdateTips.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.exit_game);
                setButtonStyle(true);
            } else {
                if (updateBean2.isShowIgnoreVersion()) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                forceUpdateTips.setVisibility(View.GONE);
                if (updateBean2.getUpdateStore() == 1) {
                    leftButton.setText(R.string.refuse_update);
                } else {
                    wifiDownloadCheck.setVisibility(View.VISIBLE);
                    if (wifiIcon != null) {
                        wifiIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            setListeners();
            //检查当前是否正在下载，如果正在下载，则直接进入下载中界面
            isDownloading = UpdateUtils.isDownloading(activityRef.get());
            if (isDownloading) {
                showDownloading();
            }
        }
    }

    private void setListeners() {
        // Keeps the icon's selected state in step with the checkbox.
        wifiDownloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (wifiIcon != null) {
                    wifiIcon.setSelected(isChecked);
                }
            }
        });

        if (wifiIcon != null) {
            wifiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the icon flips the checkbox, and the checkbox listener above then
                    // updates the icon.
                    wifiDownloadCheck.setChecked(!wifiIcon.isSelected());
                }
            });
        }

        setClickListeners(new View[]{rightButton, leftButton});
        // The callbacks act on this dialog's views. onStart, onFinish and onFailure post their
        // view work through runOnUiThread, while onProgress sets the bar directly.
        UpdateManager.getInstance().setDownloadListener(new DownloadListener2() {
            @Override
            public void onStart() {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloading();
                    }
                });
            }

            @Override
            public void onProgress(float progress, long total) {
                // Setting isDownloading here as well means any progress report gives the buttons
                // their downloading meaning in onClick.
                isDownloading = true;
                progressBar.setProgress((int) progress);
            }

            @Override
            public void onFinish(File file) {
                // Clearing isDownloading sends the next right click to the install path in
                // onClick, matching the labels set below.
                isDownloading = false;
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishTip.setVisibility(View.VISIBLE);
                        if (updateBean2.isConstraint() == 0) {
                            leftButton.setText(R.string.exit_game);
                        } else {
                            leftButton.setText(R.string.will_next_time);
                        }
                        rightButton.setText(R.string.install_update);
                    }
                });
                // The bar is forced to 100 whatever progress was last reported.
                progressBar.setProgress(100);
            }

            @Override
            public void onFailure(String errorMsg) {
                DebugLog.logError("DBTAppUpdate", errorMsg);
                //如果非正常下载
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A user stop also arrives here as a failure. The static flag selects the
                        // cancelled message and is then cleared, so the next genuine failure shows
                        // the normal one.
                        String tips = "新版本下载失败，请重试~";
                        if (isDownloadCancelled) {
                            tips = "下载已取消~";
                            isDownloadCancelled = false;
                        }
                        ToastHelper.getInstance().showToast(tips);
                        // In both cases the view returns to the offer state and isDownloading is
                        // cleared.
                        cancelDownload();
                    }
                });
            }

            @Override
            public void onSizeKnown(long bytes) {

            }
        });
    }


    /**
     * Shows the progress views and hides the change list, journal, wifi option and finish tip.
     * Title and version are hidden only for a picture alert in alert_style 0. The right label
     * reads continue game when not forced and downloading when forced, matching how onClick
     * handles a right click during a download. This is reached from loadData, onStart and
     * startDownload.
     */
    private void showDownloading() {
        progressTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        updateContentList.setVisibility(View.GONE);
        journalText.setVisibility(View.GONE);
        wifiDownloadCheck.setVisibility(View.GONE);
        finishTip.setVisibility(View.GONE);
        if (wifiIcon != null) {
            wifiIcon.setVisibility(View.GONE);
        }
        if (updateBean2.getAlertType() != UpdateConstants.ALERT_TYPE_NO_PIC && updateBean2.getInfo().getAlert_style() == 0) {
            dialogTitle.setVisibility(View.GONE);
            versionName.setVisibility(View.GONE);
        }
        if (updateBean2.isConstraint() != 0) {
            rightButton.setText(R.string.continue_game);
        } else {
            rightButton.setText(R.string.downloading);
        }
        leftButton.setText(R.string.stop_updating);
        isDownloading = true;
        //设置默认的按钮样式
        setButtonStyle(false);

    }


    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        // Bundle.getInt returns 0 when the key is missing.
        dialogMode = savedState.getInt(UpdateConstants.DIALOG_FUNCTION_KEY);
        //文件下载完毕
        if (dialogMode == UpdateConstants.FUNCTION_INSTALL) {
            showReadyState();
        }
    }

    /**
     * Hides the wifi option and sets install texts; progress views are left untouched. The left
     * label depends only on whether isConstraint is 1, so a forced bean (0) also gets the refuse
     * label here.
     */
    private void showReadyState() {
        if (updateBean2 == null || updateBean2.getInfo() == null) {
            return;
        }
        wifiDownloadCheck.setVisibility(View.GONE);
        if (wifiIcon != null) {
            wifiIcon.setVisibility(View.GONE);
        }
        if (updateBean2.getInfo().getAlert_style() == 0) {
            dialogTitle.setText(R.string.update_dialog_title_text_ready);
            if (updateBean2.isConstraint() == 1) {
                leftButton.setText(R.string.not_remind_today);
            } else {
                leftButton.setText(R.string.refuse_update);
            }
            rightButton.setText(R.string.immediately_update);
        } else {
            dialogTitle.setText(R.string.update_dialog_title_text_tow);
            forceUpdateTips.setVisibility(View.VISIBLE);
            forceUpdateTips.setText(R.string.package_ready);
            if (updateBean2.isConstraint() == 1) {
                leftButton.setText(R.string.not_remind_today);
            } else {
                leftButton.setText(R.string.refuse_update);
            }
            rightButton.setText(R.string.immediately_update);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_right) {
            // During a download, the right button either just closes a non-forced dialog, with no
            // stop call, or shows a toast when the update is forced.
            if (isDownloading) {
                if (updateBean2.isConstraint() != 0) {
                    DebugLog.log("DBTAppUpdate", "非强制更新时继续游戏");
                    cancel();
                } else {
                    ToastHelper.getInstance().showToast("新版本正在下载中~");
                    DebugLog.log("DBTAppUpdate", "新版本正在下载中~");
                }
            } else {
                // The double-click guard applies only outside a download. A tap within 400 ms of
                // the previous guarded click is ignored.
                if (isDoubleClick()) {
                    return;
                }
                // A store update opens the market unless the APK is already downloaded, in which
                // case handleUpdate(true) is used instead.
                if (1 == updateBean2.getUpdateStore() && !UpdateUtils.isApkDownloaded(updateBean2)) {
                    gotoMarket();
                } else {
                    handleUpdate(true);
                }
            }
        } else if (v.getId() == R.id.bt_left) {
            if (isDoubleClick()) {
                return;
            }
            // Left-button priority: stop an active download first, then decline or exit in
            // FUNCTION_UPDATE mode, and otherwise handleDismiss.
            if (isDownloading) {
                UpdateActionUtils.onStopDownload();
                // The flag is set before cancelDownload, so a failure callback that follows the
                // stop shows the cancelled message.
                isDownloadCancelled = true;
                cancelDownload();
            } else if (dialogMode == UpdateConstants.FUNCTION_UPDATE) {
                startDownloadOrExit();
            } else {
                handleDismiss();
            }
        }
    }

    private boolean isDoubleClick() {
        final long click = System.currentTimeMillis();
        // Example: clicks at 1000 and 1300 ms differ by 300, which is under 400, so the second is
        // a double. lastClickTime updates even on a rejected click, so a run of rapid taps keeps
        // being rejected.
        boolean ret = click - lastClickTime < 400;
        lastClickTime = click;
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 跳转到应用商店
    ///////////////////////////////////////////////////////////////////////////
    private void gotoMarket() {
        UpdateActionUtils.onGotoMarket();
        Activity activity = activityRef.get();
        if (activity != null) {
            // The market is opened for the current app's own package name.
            BaseActivityHelper.gotoMaket(activity, UserApp.getAppPkgName(UserApp.curApp()), MarketHelper.getInstance().getMarketName());
        }

        // For a forced update the dialog stays open after the market is opened.
        if (updateBean2.isConstraint() != 0) {
            cancel();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 取消下载
    ///////////////////////////////////////////////////////////////////////////
    private void cancelDownload() {
        DebugLog.log("DBTAppUpdate", "取消下载....");
        // Stops the download, then restores the offer layout and clears progress to 0.
        UpdateManager.getInstance().stopDownload();
        progressTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        updateContentList.setVisibility(View.VISIBLE);
        journalText.setVisibility(View.VISIBLE);
        dialogTitle.setVisibility(View.VISIBLE);
        versionName.setVisibility(View.VISIBLE);
        finishTip.setVisibility(View.GONE);
        // Non-forced offers get back the wifi option and the download label; forced offers reset
        // to immediate update with the red exit button.
        if (updateBean2.isConstraint() != 0) {
            wifiDownloadCheck.setVisibility(View.VISIBLE);
            if (wifiIcon != null) {
                wifiIcon.setVisibility(View.VISIBLE);
            }
            leftButton.setText(R.string.will_next_time);
            rightButton.setText(R.string.download_update);
        } else {
            rightButton.setText(R.string.immediately_update);
            leftButton.setText(R.string.exit_game);
            setButtonStyle(true);
        }
        isDownloading = false;
    }


    // 样式一 (alert_style == 1) 保持布局自带的按钮样式
    private void setButtonStyle(boolean isForce) {
        if (1 == updateBean2.getInfo().getAlert_style()) {
            return;
        }
        if (isForce) {
            leftButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_red);
            leftButton.setTextColor(activityRef.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_red));
        } else {
            leftButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_blue);
            leftButton.setTextColor(activityRef.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_blue));
        }

    }


    private void startDownloadOrExit() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        //if  强制更新
        if (updateBean2.isConstraint() == 0) {
            // isConstraint 0 exits the game: it requires a MainGameAct host and closes the dialog
            // after finishAct.
            UpdateActionUtils.onExitGame();
            ((MainGameAct) activityRef.get()).finishAct();
            cancel();
        } else {
            // With the APK already present, or for a store update, the left button counts as a
            // refusal and nothing is downloaded.
            if (UpdateUtils.isApkDownloaded(updateBean2) || updateBean2.getUpdateStore() == 1) {
                refuseUpdate();
                cancel();
                return;
            }
            // With wifi-only checked, the download starts now only if already on wifi, and the
            // auto-download preference is saved either way. Unchecked counts as a refusal. The
            // dialog closes on every path.
            if (wifiDownloadCheck.isChecked()) {
                Activity activity = activityRef.get();
                boolean isWifi = UpdateUtils.isWifi(activity);
                DebugLog.log("DBTAppUpdate", "state is WIFI:" + isWifi);
                if (isWifi) {
                    handleUpdate(false);
                }
                AppUpdatePrefs.setWifiAutoDownload(activity, true);
                UpdateActionUtils.onWifiDownload();
            } else {
                refuseUpdate();
            }
            cancel();
        }
    }

    /** A refusal; where the strategy offers it, the refused version is ignored from now on. */
    private void refuseUpdate() {
        UpdateActionUtils.onRefuseUpdate();
        if (updateBean2.isShowIgnoreVersion() && getActivity() != null) {
            AppUpdatePrefs.saveIgnoreVersion(getActivity(), updateBean2.getNewVersion());
        }
    }

    private void handleDismiss() {
        // Only isConstraint 1 counts as not-remind-today. Every other value, including 0, refuses
        // and opens DoubleCheckDialog unless the double-check flag is already stored.
        if (updateBean2.isConstraint() == 1) {
            Activity activity = activityRef.get();
            if (activity != null) {
                AppUpdatePrefs.setDoubleCheckFlag(activity);
                UpdateActionUtils.onNotRemindToday();
            }
        } else {
            refuseUpdate();
            if (!AppUpdatePrefs.hasDoubleCheckFlag(getActivity())) {
                showDoubleCheckDialog();
            }
        }

        // The dialog closes on both branches, after any second dialog has been shown.
        cancel();
    }

    /**
     * 显示二次确认对话框
     */
    private void showDoubleCheckDialog() {
        // The bean goes both into the bundle under DIALOG_VALUES_KEY and into the constructor.
        Bundle savedState = new Bundle();
        savedState.putSerializable(UpdateConstants.DIALOG_VALUES_KEY, updateBean2);

        Activity act = activityRef.get();
        if (act != null) {
            new DoubleCheckDialog(act, updateBean2)
                    .setSavedState(savedState)
                    .show();
        }


    }

    @Override
    void startDownload() {
        // Only switches the view to the progress screen and sets isDownloading.
        showDownloading();
    }
}
