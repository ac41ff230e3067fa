/*
 * Sends update-module statistics. Each public method reports one player or download action as an
 * app_update event through BaseActivityHelper, and they differ only in the action name.
 */
package com.lorlatra.common.appupdate.utils;

import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;

/**
 * The update module's statistics: each player action is one app_update event.
 */
public class UpdateActionUtils {

    /**
     * Every event has the same name; only the "action" parameter tells the actions apart.
     */
    private static void report(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        BaseActivityHelper.onNewEvent("app_update", params);
    }

    public static void logClickUpdate() {
        report("click_update");
    }

    public static void logInstallDialogShow() {
        report("install_dialog_show");
    }

    public static void logUpdateDialogShow() {
        report("update_dialog_show");
    }

    public static void logWifiDownloadSuccess() {
        report("wifi_download_success");
    }

    public static void logMobileDownloadSuccess() {
        report("mobile_download_success");
    }

    public static void onDownloadAction() {
        report("download");
    }

    public static void onReadyAction() {
        report("install");
    }

    /**
     * The player left the game from the update prompt.
     */
    public static void onExitGame() {
        report("exit_game");
    }

    public static void onGotoMarket() {
        report("goto_market");
    }

    public static void onInstallSuccess() {
        report("install_success");
    }

    /**
     * The player chose not to be reminded again today.
     */
    public static void onNotRemindToday() {
        report("not_remind_today");
    }

    public static void onRefuseUpdate() {
        report("refuse_update");
    }

    public static void onStopDownload() {
        report("stop_download");
    }

    public static void onWifiDownload() {
        report("wifi_download");
    }
}
