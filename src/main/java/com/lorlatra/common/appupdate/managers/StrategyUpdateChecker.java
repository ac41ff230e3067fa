/*
 * Fetches the remote upgrade strategy and merges it with the UpdateApp saved in AppUpdatePrefs to
 * decide whether to ask the caller to download the package. The constructor builds the encoded
 * request parameters once, picks a target directory and restores the saved UpdateApp. checkUpdate
 * sends a GET while usePost is false; a usable response runs through processUpdateInfo,
 * parseUpdateApp and startDownloadIfNeeded. startDownloadIfNeeded requests a download on WiFi when
 * the WiFi flag is set, or silently when the strategy allows it. A failed request still falls back
 * to the saved UpdateApp if there is one.
 */
package com.lorlatra.common.appupdate.managers;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.lorlatra.common.appupdate.utils.AppUpdatePrefs;
import com.lorlatra.common.appupdate.utils.UpdateAppHttpUtil;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.AesUtil;
import com.weltaria.common.utils.AppVersionUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.EncodeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略更新检查器
 * <p>
 * 从远程服务器获取更新策略信息，判断是否需要升级。
 * 如果需要升级则触发下载回调。
 * </p>
 */
public class StrategyUpdateChecker {

    /**
     * 文件下载请求回调接口
     */
    public interface UpdateDownloadCallback {
        void onDownloadRequested(UpdateApp updateApp);
    }

    /**
     * Sent as the platform field of every strategy request.
     */
    private static final String PLATFORM = "1";
    private static final double apiVersion = 1.0;
    private static final String LOG_TAG = "AppUpdate-" + StrategyUpdateChecker.class.getSimpleName();

    private final Context context;
    private final UpdateDownloadCallback callback;
    private final HttpManager httpManager;
    /**
     * Built once in the constructor, so device ID, version and channel are those at construction.
     */
    private final Map<String, String> initParams;
    /**
     * Null until a strategy is saved or received; replaced only when the strategy ID changes.
     */
    private UpdateApp updateApp;
    private final String targetDir;
    private boolean usePost = false;
    private String responseJson = "";

    private void logMessage(String message) {
        DebugLog.log(LOG_TAG, message);
    }

    public StrategyUpdateChecker(Context context, UpdateDownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.httpManager = new UpdateAppHttpUtil();
        // Both helpers read context, so they must run after it is assigned.
        this.initParams = buildInitParams();
        this.targetDir = resolveCacheDir();
        // The restored object gets the same httpManager that fresh ones get in processUpdateInfo.
        updateApp = AppUpdatePrefs.getUpdateApp(context);
        if (updateApp != null) {
            updateApp.setHttpManager(httpManager);
        }
    }

    public UpdateApp getUpdateApp() {
        return updateApp;
    }

    /**
     * 检查更新策略
     */
    public void checkUpdate() {
        logMessage("开始检查更新~");
        if (usePost) {
            // 使用 POST
            httpManager.asyncPost(HostHelper.resolveHost("https://config.example:8445") + "/RemoteConfig/appUpgrade/getStrategyInfo", initParams, new HttpManager.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    if (null != response) {
                        StrategyUpdateChecker.this.responseJson = response;
                        processUpdateInfo();
                    }
                }

                @Override
                public void onFailure(String error) {
                    logMessage(error);
                    // A failed request can still start a download from the saved strategy.
                    if (updateApp != null) {
                        startDownloadIfNeeded();
                    }
                }
            });
        } else {
            // 使用 GET
            httpManager.asyncGet(HostHelper.resolveHost("https://config.example:8445") + "/RemoteConfig/appUpgrade/getStrategyInfo", initParams, new HttpManager.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    if (null != response) {
                        // The GET response is decrypted first; a null or empty result is dropped
                        // without processing.
                        response = AesUtil.decrypt(response, "AES_KEY_PLACEHOLDER", null);
                        if (!TextUtils.isEmpty(response)) {
                            StrategyUpdateChecker.this.responseJson = response;
                            logMessage("response..>" + responseJson);
                            processUpdateInfo();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    logMessage(error);
                    if (updateApp != null) {
                        startDownloadIfNeeded();
                    }
                }
            });
        }
    }

    private UpdateApp parseUpdateApp(String response) {
        // Callers get this empty bean, never null, when code is non-zero or parsing fails.
        UpdateApp tempApp = new UpdateAppBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                if (object != null) {
                    // Gson maps the data object onto UpdateAppBean fields.
                    tempApp = new Gson().fromJson(object.toString(), UpdateAppBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("AppUpdate", "parseJson....Error>" + e.getMessage());
        }
        return tempApp;
    }

    // 处理策略更新的消息
    private void processUpdateInfo() {
        try {
            UpdateApp tempApp = parseUpdateApp(responseJson);
            // Returns without touching the saved strategy or its prefs.
            if (!tempApp.isUpdate()) {
                // 没有新版本
                logMessage("没有新版本");
                return;
            }

            // 第一次进入，或策略ID 变化（规则有变化，需要重置原先安装包下载和弹窗的状态，重新给客户端提示和给出安装包）
            if (updateApp == null || !updateApp.getStrategyID().equals(tempApp.getStrategyID())) {
                updateApp = tempApp;
                updateApp.setTargetPath(targetDir);
                AppUpdatePrefs.saveUpdateApp(context.getApplicationContext(), updateApp);
                updateApp.setHttpManager(httpManager);

                // A non-zero constraint value clears the saved alert state so prompts start over.
                if (tempApp.isConstraint() != 0) {
                    // 如果属于强制更新，则重置弹窗的显示次数
                    logMessage("策略有变，重置本地记录次数");
                    AppUpdatePrefs.clearAlertState(context.getApplicationContext());
                }
            }

            // 检查文件是否已经下载、是否升级（如果已经下载，且升级成功，则不再显示更新，也不再显示下载等）
            startDownloadIfNeeded();

        } catch (Exception e) {
            e.printStackTrace();
            logMessage(String.format("解析自定义更新配置消息出错[%s]", e.getMessage()));
        }
    }

    // 当前版本是否与指定版本相同
    private boolean isSameVersion(Context context, String version) {
        String versionName = AppVersionUtil.getInstance().getVersionName(context);
        return versionName.equals(version);
    }

    private void startDownloadIfNeeded() {
        // Checked in order: already on the new version, package already downloaded, then the WiFi
        // or silent route. Each earlier match stops the later ones.
        if (isSameVersion(context, updateApp.getNewVersion())) {
            logMessage("已经升级完成，不需要下载~");
        } else if (UpdateUtils.isDownloaded(updateApp)) {
            logMessage("安装包已经下载完成，不需要下载~");
        } else {
            // Needs both the saved WiFi-download flag and a current WiFi connection.
            if (AppUpdatePrefs.getWifiDownloadState(context) && UpdateUtils.isWifi(context)) {
                // 是wifi环境，存在wifi环境下可以执行下载的标识
                logMessage("进入wifi环境下执行下载");
                // While an install result is pending, no download is requested.
                if (UpdateUtils.isInstallSuccessPending(context)) {
                    return;
                }
                callback.onDownloadRequested(updateApp);
            } else {
                // 有可能静默下载
                if (updateApp.getIsSilentDownload() > 0 && 1 != updateApp.getUpdateStore()) {
                    tryDownloadSilently();
                }
            }
        }
    }

    private void tryDownloadSilently() {
        logMessage("检查静默下载~");
        // This branch never downloads; it only counts. With a limit of 3 and a saved count of 2,
        // the count becomes 3; further calls leave it at 3.
        if (updateApp.isOnlyWifi() && !UpdateUtils.isWifi(context)) {
            logMessage("要求是wifi下，且当前不是wifi环境，记录次数，超过次数显示非静默弹窗");
            // The cast needs updateApp to be an UpdateAppBean, as parseUpdateApp produces.
            UpdateAppBean updateAppBean = (UpdateAppBean) updateApp;
            if (updateAppBean != null) {
                UpdateAppBean.UpdateConfig config = updateAppBean.getControl();
                if (config != null) {
                    int alertCount = config.isSilent_download();
                    int currentCount = AppUpdatePrefs.getAlertSilentDownloadCount(context);
                    logMessage("静默非WiFi条件次数：currentCount..>" + currentCount + "<..silent_download.>" + alertCount);
                    if (currentCount < alertCount) {
                        AppUpdatePrefs.saveAlertSilentDownloadCount(context, ++currentCount);
                    }
                }
            }
        } else {
            logMessage("直接进行静默下载");
            callback.onDownloadRequested(updateApp);
        }
    }

    /**
     * On a JSONException an empty map is returned, so the request carries no parameters.
     */
    private HashMap<String, String> buildInitParams() {
        String jsonStr;
        JSONObject obj = new JSONObject();
        HashMap<String, String> initParams = new HashMap<>();
        try {
            String dbtId = DeviceIdUtil.getInstance().getDeviceId();
            String version = AppVersionUtil.getInstance().getVersionName(context);
            String pkgName = UserApp.getAppPkgName(context);
            String channel = ChannelUtil.getInstance().getChannel();

            obj.put("dbtId", dbtId);
            obj.put("pkg", pkgName);
            obj.put("currentVersion", version);
            obj.put("apiVersion", apiVersion);
            obj.put("chnl", channel);
            obj.put("platform", PLATFORM);

            jsonStr = obj.toString();
            logMessage("initParams json: " + jsonStr);
            initParams = encodeParams(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return initParams;
    }

    private HashMap<String, String> encodeParams(String jsonStr) {
        HashMap<String, String> headerParams = new HashMap<>();
        String paramsBase64;
        // The JSON goes through UserAppEnv's native call, then EncodeUtil, and is sent as the
        // single ENCODE_DATA parameter.
        paramsBase64 = UserAppEnv.getAppEnv().jniCall("3", jsonStr);
        paramsBase64 = EncodeUtil.encode(paramsBase64);
        logMessage("getHttpHeardToJson: " + paramsBase64);
        headerParams.put("ENCODE_DATA", paramsBase64);
        return headerParams;
    }

    private String resolveCacheDir() {
        String directory = "";
        // External storage mounted or not removable: use the external cache dir, else the internal
        // cache. If getExternalCacheDir fails or is empty, the public Downloads directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
            try {
                directory = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(directory)) {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            directory = context.getCacheDir().getAbsolutePath();
        }
        return directory;
    }
}
