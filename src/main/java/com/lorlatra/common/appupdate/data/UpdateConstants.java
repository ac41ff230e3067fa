/*
 * Shared constants for the update module: the log tag, the two alert styles, screen and download
 * status codes, the Bundle keys and function codes passed to update dialogs, and the endpoint that
 * serves update strategy.
 */
package com.lorlatra.common.appupdate.data;

public class UpdateConstants {
    public static final String TAG = "DBTAppUpdate";
    //弹框样式
    public static final int ALERT_TYPE_WITH_PIC = 0; //带图
    public static final int ALERT_TYPE_NO_PIC = 1; //无图

    //App 状态
    public static final int STATUS_IDLE = 0; //常规
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PAUSED = 1;
    public static final int DOWNLOAD_NONE = 0;  // 初始状态 默认值
    public static final int STATUS_READY = 1;  // 已下载完成

    public static final int STATUS_DOWNLOADING = 1;//下载中
    public static final int STATUS_COMPLETE = 2;//下载完成

    public static String DIALOG_VALUES_KEY = "update_dialog_values";
    public static String DIALOG_FUNCTION_KEY = "update_dialog_function";
    /**
     * UpdateDialogManager stores one of these under DIALOG_FUNCTION_KEY to mark a dialog as an
     * update or an install prompt.
     */
    public final static int FUNCTION_UPDATE = 0;
    public final static int FUNCTION_INSTALL = 1;

    //获取更新策略地址
    public static final String STRATEGY_URL = "https://remotecfg.example:8445/DbtRemoteConfig/appUpgrade/getStrategyInfo";

}
