/*
 * Decides whether to offer an app update and keeps the data behind that decision.
 * requestUpdateConfig fetches a JSON update config over wifi. When an update is offered, it starts
 * DownloadService for the APK, caches a dialog image, and serializes the config to a file keyed by
 * the installed version code. The constructor reloads that file. tryShowUpdateDialog and
 * promptUpdateIfAllowed require a newer version whose downloaded APK matches the server MD5. They
 * also check a per-day show limit and a limit on the number of days shown, both counted in
 * SharedPreferences that the static pref helpers share.
 */
package com.tallara.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.VersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class UpdateManager {

    public static String TAG = "DBT-Update";
    public static String logTag = "DBT-UpdateTest";

    // 这三个全用SP
    public static final String DAY_COUNT_KEY = "sp_key_show_day_count";
    public static final String LAST_SHOW_TIME_KEY = "sp_key_show_last_time";
    public static final String DIALOG_PATH_KEY = "sp_key_dialog_path";

    // 今天已经弹了几次
    public static final String SHOW_COUNT_KEY = "SHOW_UPDATE_DIALOG_COUNT";
    // 总共弹了多少天
    public static final String DIALOG_DAY_COUNT_KEY = "SHOW_UPDATE_DIALOG_DAY_COUNT";
    // 上次弹出的时间戳
    public static final String LAST_SHOW_TIME_PARAM_KEY = "LAST_SHOW_UPDATE_DIALOG_TIME";

    /**
     * Must be an Activity wherever isUpdateValid or tryShowUpdateDialog runs, because both cast
     * it. It also resolves file paths and starts DownloadService.
     */
    private Context context;
    // 远程相关参数
    private UpdateBean updateBean;

    /**
     * The config file name embeds the installed version code, so after the app itself is upgraded
     * the old file is not found and updateBean starts as null.
     */
    public UpdateManager(Context context) {
        this.context = context;
        updateBean = loadLocalUpdateBean(context);
        if (updateBean != null) {
            UserApp.LogD(logTag, "本地升级策略数据:" + updateBean.toString());
        } else {
            UserApp.LogD(logTag, "没有本地升级策略数据");
        }

    }

    /**
     * 1、是否需要更新
     * 2、本地是否已经下载好更新了
     * 3、MD5校验是否通过
     */
    private boolean isUpdateValid() {
        UserApp.LogD(TAG, "校验弹框弹出");
        boolean updateValid = false;
        // Returns false without any comparison when there is no saved config, no context, or the
        // Activity is finishing.
        if (updateBean != null && context != null && !((Activity) context).isFinishing()) {
            int curVercode = VersionUtil.normalize(UserApp.getVersionCode(context), 100);
            int updateVercode = updateBean.getVercode();
            // A newer server vercode alone is not enough: the APK at getFile_path must also exist
            // and hash to the server MD5. A missing or partly downloaded file therefore also lands
            // in the MD5-failure log.
            if (curVercode < updateVercode && UpdateManager.isLocalApkValid(updateBean)) {
                updateValid = true;
                UserApp.LogD(logTag, "版本号和MD5比较成功允许升级");
            } else {
                updateValid = false;
                if (curVercode < updateVercode) {
                    UserApp.LogD(TAG, "MD5校验失败");
                }
            }
        }
        if (!updateValid) {
            UserApp.LogD(logTag, "校验失败不允许升级");
        }
        return updateValid;
    }

    /**
     * 是否能弹出对话框 check
     * 已弹天数达到配置天数后，距上次弹出满一天就不再弹出
     */
    private boolean isShowDayAllowed() {
        // Reads updateBean without a null check, so callers must run isUpdateValid first. Both
        // public entry points do this through short-circuit order.
        int update_day_count = getIntPref(DAY_COUNT_KEY, 0);
        int config_show_days = updateBean.getShow_days();
        UserApp.LogD(TAG, "检查弹出天数已弹天数：" + update_day_count);
        UserApp.LogD(TAG, "检查弹出天数配置能弹框几天：" + config_show_days);

        String last_show_time_older = getStringPref(LAST_SHOW_TIME_KEY, "");
        UserApp.LogD(TAG, "上次弹出时间：" + last_show_time_older);
        if (!TextUtils.isEmpty(last_show_time_older)) {
            // Stays 0 if the stored timestamp fails to parse, so a bad value is treated as a
            // same-day show.
            int days = 0;
            try {
                long last_show_time_long = Long.valueOf(last_show_time_older);
                days = getDaysSince(last_show_time_long);
                UserApp.LogD(TAG, "上次弹与今天的间隔天数：" + days);
            } catch (Exception e) {
                UserApp.LogD(TAG, "计算出错：" + e.getMessage());
            }
            // Blocks only once the configured number of days is used up and a full 24 hours has
            // passed. Example: show_days 3, day count 3, last show 30 hours ago gives days 1, so
            // false. The same count with the last show 5 hours ago falls through to 3 <= 3, which
            // is true, so the final day can still use its remaining shows.
            if (days >= 1 && update_day_count == config_show_days) {
                UserApp.LogD(TAG, "检查弹出天数已弹天数跨天了");
                UserApp.LogD(logTag, "弹出天数比较是否允许：" + false);
                return false;
            }
        }
        UserApp.LogD(logTag, "弹出天数比较是否允许：" + (update_day_count <= config_show_days));
        return update_day_count <= config_show_days;
    }

    /**
     * 检测能否升级框，如果暂时不能就下次再检测
     */
    public void tryShowUpdateDialog() {
        UserApp.LogD(logTag, "开始尝试调起升级弹框");
        // isUpdateValid must stay first: it guarantees updateBean is non-null before
        // isShowDayAllowed and getShow_count dereference it.
        if (!isUpdateValid() || !isShowDayAllowed()) {
            UserApp.LogD(TAG, "不需要升级或者没有升级文件。");
            return;
        }
        // Has a side effect: resets the stored daily count to 0 when at least 24 hours have passed
        // since the last show.
        final int today_hasShown_times = getTodayShowCount();
        UserApp.LogD(TAG, String.format("今天弹框%d次，最多弹%d次。", today_hasShown_times, updateBean.getShow_count()));
        UserApp.LogD(logTag, String.format("今天弹框已经弹了%d次，服务器要求最多弹%d次。", today_hasShown_times, updateBean.getShow_count()));
        if (today_hasShown_times < updateBean.getShow_count()) {
            UserApp.LogD(TAG, "开始弹出升级框");
            ((Activity) (context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only posts the dialog to the UI thread. The counters below are updated right
                    // away, whether or not the dialog actually appears.
                    UpdateDialog.show(context, updateBean, false);
                }
            });

            // 对外弹几次的处理
            String last_show_time_older = getStringPref(LAST_SHOW_TIME_KEY, "");
            UserApp.LogD(TAG, "上次弹出时间：" + last_show_time_older);
            // No previous show recorded means this is the first day of showing.
            if (TextUtils.isEmpty(last_show_time_older)) {
                putIntPref(DAY_COUNT_KEY, 1);
            } else {
                try {
                    long last_show_time_long = Long.valueOf(last_show_time_older);
                    int days = getDaysSince(last_show_time_long);
                    UserApp.LogD(TAG, "上次弹与今天的间隔天数：" + days);
                    // Day boundaries here are elapsed 24-hour periods, not calendar days. A show
                    // at 23:00 followed by one at 08:00 the next morning does not add a day.
                    if (days >= 1) {
                        int update_day_count = getIntPref(DAY_COUNT_KEY, 0) + 1;
                        putIntPref(DAY_COUNT_KEY, update_day_count);
                        UserApp.LogD(TAG, "间隔天数大于一天，累加一次后弹框天数:" + update_day_count);
                    }
                } catch (Exception e) {
                    UserApp.LogD(TAG, "计算出错：" + e.getMessage());
                }
            }

            // The timestamp is written last because the day-count logic above must compare against
            // the previous show time, not this one.
            putIntPref(SHOW_COUNT_KEY, today_hasShown_times + 1);
            putStringPref(LAST_SHOW_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }

    }

    public void requestUpdateConfig(String configUrl) {
        // Any network type string not ending in "wifi" skips the request entirely.
        String networkType = BaseActivityHelper.getNetworkTypeStatic();
        //wifi 下才请求这块东西
        if (!networkType.endsWith("wifi")) {
            UserApp.LogD(logTag, "升级功能只在wifi下处理");
            return;
        }
        Context appContext = context.getApplicationContext();
        VolleySingleton instance = VolleySingleton.getInstance(appContext);
        String url = buildConfigUrl(context, configUrl);
        UserApp.LogD(TAG, "开始请求升级配置文件:" + url);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseUpdateResponse(response);
            }

            // Acts only when code is 0 and update is 1, and the MD5 and APK URL are both present.
            // Otherwise nothing is saved and the previously loaded config stays in effect. A Gson
            // parse error lands in the catch and is only logged.
            public void parseUpdateResponse(String response) {
                UserApp.LogD(TAG, "配置文件返回值:" + response);
                try {
                    UpdateBean updateBean = new Gson().fromJson(response, UpdateBean.class);
                    if (updateBean != null && updateBean.getCode() == 0 && updateBean.getUpdate() == 1) {
                        UserApp.LogD(logTag, "服务器返回是否需要下载升级包：需要");
                        if (TextUtils.isEmpty(updateBean.getFile_md5())) {
                            UserApp.LogD(TAG, "更新缺少md5");
                            return;
                        }

                        if (TextUtils.isEmpty(updateBean.getApk_url())) {
                            UserApp.LogD(TAG, "更新缺少文件的URL");
                            return;
                        }
                        // Example: package P and vercode 120 give <download dir>/P_120.apk. The
                        // version in the name keeps APKs for different targets apart.
                        String localPath = getDownloadDir(context) +
                                File.separator + UserApp.getAppPkgName(context) +
                                "_" + updateBean.getVercode() + ".apk";
                        UserApp.LogD(TAG, String.format("开始下载%s,下载后存放%s", updateBean.getApk_url(), localPath));
                        UserApp.LogD(logTag, "更新包开始下载");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", updateBean.getApk_url());
                        bundle.putString("localPath", localPath);
                        Intent intent = new Intent().setClass(context, DownloadService.class).putExtras(bundle);
                        // The service is only handed the URL and target path. The config below is
                        // saved at once with that path, so until the download completes the MD5
                        // check fails and no dialog is offered.
                        context.startService(intent);

                        String dialog_png_path = getDownloadDir(context) +
                                File.separator + UserApp.getAppPkgName(context) +
                                "_" + updateBean.getVercode() + "_dialog.png";
                        // The image is saved next to the APK with a _dialog.png suffix. Its path
                        // reaches preferences only after a successful write.
                        downloadDialogImage(updateBean.getDialog_url(), dialog_png_path);

                        // 本地保存配置，下次启动时读取
                        updateBean.setFile_path(localPath);
                        saveUpdateBean(context, updateBean);
                        // Replacing the in-memory bean lets later checks in this instance use the
                        // new config without reloading the file.
                        UpdateManager.this.updateBean = updateBean;
                    } else if (updateBean != null && updateBean.getCode() == 0 && updateBean.getUpdate() == 0) {
                        UserApp.LogD(logTag, "服务器没有配置升级数据");
                        return;
                    }
                } catch (Exception e) {
                    UserApp.LogD(TAG, "配置文件解析失败");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserApp.LogD(TAG, "服务器连接失败更新配置文件失败:" + error.getMessage());
            }
        };

        StringRequest request = new StringRequest(url, listener, errorListener);
        request.setTag("UpdateServerConfigThread");
        instance.addToRequestQueue(request);
    }

    /**
     * Downloads the image with Volley, then writes it as PNG on the app thread pool so file I/O
     * stays off the response callback.
     */
    private void downloadDialogImage(String remote_url, final String localPath) {
        Context appContext = context.getApplicationContext();
        VolleySingleton instance = VolleySingleton.getInstance(appContext);
        UserApp.LogD(TAG, "开始下载弹框图片缓存到本地localPath：" + localPath);
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                handleBitmap(bitmap);
            }

            public void handleBitmap(final Bitmap bitmap) {
                // A null bitmap is ignored, leaving any earlier image path in preferences
                // unchanged.
                if (bitmap == null) {
                    UserApp.LogD(TAG, "下载弹框图片缓存到本地response == null");
                    return;
                }
                UserApp.curApp().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileOutputStream fos = new FileOutputStream(localPath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            // The bitmap is recycled once written, so nothing may touch it after
                            // this runnable.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            // Stored only after the write succeeds, so DIALOG_PATH_KEY never
                            // points at a file whose write threw.
                            putStringPref(DIALOG_PATH_KEY, localPath);
                            UserApp.LogD(TAG, "下载弹框图片缓存到本地完成保存路径到SP");
                        } catch (Exception e) {
                            UserApp.LogD(TAG, "下载弹框图片写入失败：" + e.getMessage());
                        }
                    }
                });


            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserApp.LogD(TAG, "下载弹框图片网络连接请求失败");
            }
        };
        // Zero max width and height tell Volley not to downscale. RGB_565 uses 2 bytes per pixel
        // and drops any alpha channel.
        ImageRequest request = new ImageRequest(remote_url, listener, 0, 0, ImageView.ScaleType.FIT_CENTER,
                Bitmap.Config.RGB_565, errorListener);
        request.setTag("LoadImageThread");
        instance.addToRequestQueue(request);
    }

    /**
     * Reports the downloaded APK's vercode instead of the installed one when that APK passes the
     * MD5 check. Example: base "cfg" gives cfg?pkg=P&chnl=C&vercode=V&pver=2.0.
     */
    private String buildConfigUrl(Context context, String configUrl) {
        int versionCode = UserApp.getVersionCode(context);
        // 本地安装包有效时，使用其版本号
        if (updateBean != null && isLocalApkValid(updateBean)) {
            versionCode = updateBean.getVercode();
        }
        StringBuffer params = new StringBuffer(configUrl + "?");
        params.append("pkg=" + UserApp.getAppPkgName(context) + "&");
        params.append("chnl=" + UserApp.getAppChannelStatic() + "&");
        params.append("vercode=" + versionCode + "&");
        params.append("pver=2.0");
        return params.toString();
    }

    /**
     * The bean must be non-null. Returns true only when the file exists, both MD5 strings are
     * non-empty, and they are equal by case-sensitive String.equals. A hashing exception counts as
     * invalid.
     */
    public static boolean isLocalApkValid(UpdateBean bean) {
        String localFilePath = bean.getFile_path();
        if (localFilePath != null && new File(localFilePath).exists()) {
            String server_md5 = bean.getFile_md5();
            if (TextUtils.isEmpty(server_md5)) {
                UserApp.LogD(TAG, "本地配置文件md5为空");
                return false;
            }
            String local_md5 = null;
            try {
                local_md5 = EncryptUtil.getFileMd5(localFilePath);
            } catch (Exception e) {
                return false;
            }
            if (TextUtils.isEmpty(local_md5)) {
                return false;
            }
            UserApp.LogD(TAG, "服务器MD5:" + server_md5 + "，本地MD5:" + local_md5);
            if (server_md5.equals(local_md5)) {
                return true;
            }
        } else {
            UserApp.LogD(TAG, "本地下载包路径为空，也许正在下载");
        }
        return false;
    }

    /**
     * Includes the current version code, so each installed version reads and writes its own config
     * file.
     */
    private String getUpdateBeanFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" +
                "dobest_update_bean" + UserApp.getVersionCode(context) + ".config";
    }

    /**
     * A missing or unreadable file lands in the IOException branch, and both caught cases return
     * null.
     */
    private UpdateBean loadLocalUpdateBean(Context context) {
        String localFilePath = getUpdateBeanFilePath(context);
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(localFilePath));
            UpdateBean bean = (UpdateBean) inputStream.readObject();
            inputStream.close();
            return bean;
        } catch (IOException e) {
            UserApp.LogD(TAG, localFilePath + "文件不存在");
        } catch (ClassNotFoundException e) {
            UserApp.LogD(TAG, "本地更新的配置文件不存在");
        }
        return null;
    }

    /**
     * Overwrites any earlier config. Write failures are only printed, which leaves the in-memory
     * bean and the file possibly different.
     */
    private void saveUpdateBean(Context context, UpdateBean bean) {
        String localFilePath = getUpdateBeanFilePath(context);
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(localFilePath));
            outputStream.writeObject(bean);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * External cache is chosen when storage is mounted or not removable. getExternalCacheDir can
     * still return null; the resulting exception drops back to the internal cache.
     */
    private String getDownloadDir(Context context) {
        // The internal cache serves when external storage can't be used.
        String localDownloadDir = context.getCacheDir().getPath();
        // 检查外部存储是否可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            try {
                localDownloadDir = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                localDownloadDir = context.getCacheDir().getPath();
            }
        }
        return localDownloadDir;
    }

    /**
     * 返回今天弹了多少次
     */
    private int getTodayShowCount() {
        String lastTimeStr = getStringPref(LAST_SHOW_TIME_KEY, "");
        // 没弹过，上次使用时间就是当前时间
        long lastTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(lastTimeStr)) {
            lastTime = System.currentTimeMillis();
        } else {
            try {
                lastTime = Long.valueOf(lastTimeStr);
            } catch (Exception e) {
                lastTime = System.currentTimeMillis();
            }
        }
        int days = getDaysSince(lastTime);
        int count = 0;
        if (days >= 1) {
            putIntPref(SHOW_COUNT_KEY, 0);
        } else {
            count = getIntPref(SHOW_COUNT_KEY, 0);
        }
        return count;
    }

    /**
     * 计算给定的时间离现在过了几天了
     */
    private int getDaysSince(long lastTime) {
        // Integer division truncates: 23 hours gives 0 and 36 hours gives 1. Math.abs turns a
        // timestamp in the future, for example after the clock is set back, into a positive gap.
        int day = (int) ((System.currentTimeMillis() - lastTime) / (1000 * 60 * 60 * 24));
        return Math.abs(day);
    }

    // 获取int
    public static int getIntPref(String name, int defValue) {
        // These helpers use UserApp.curApp() rather than the instance context, so static callers
        // such as isLocalApkValid's users share the same preference file.
        return getPrefs(UserApp.curApp()).getInt(name, defValue);
    }

    // 保存int
    public static void putIntPref(String name, int value) {
        getPrefs(UserApp.curApp()).edit().putInt(name, value).apply();
    }


    // 获取Long
    public static long getLongPref(String name, long defValue) {
        return getPrefs(UserApp.curApp()).getLong(name, defValue);
    }

    // 保存Long
    public static void putLongPref(String name, long value) {
        getPrefs(UserApp.curApp()).edit().putLong(name, value).apply();
    }

    // 获取String
    public static String getStringPref(String name, String defValue) {
        return getPrefs(UserApp.curApp()).getString(name, defValue);
    }

    // 保存String
    public static void putStringPref(String name, String value) {
        getPrefs(UserApp.curApp()).edit().putString(name, value).apply();
    }

    /**
     * The preference file name includes the version code, so show counts and day counts start from
     * zero for each installed version.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("UPDATE" + UserApp.getVersionCode(context),
                Context.MODE_PRIVATE);
    }

    /**
     * @return 能提示升级时返回2，否则返回0
     */
    public int promptUpdateIfAllowed() {
        // Runs the same checks as tryShowUpdateDialog but shows nothing. Returns 2 and records the
        // show when allowed, otherwise 0.
        int show_count = 0;
        if (!isUpdateValid()) {
            UserApp.LogD(TAG, "不需要升级或者没有升级文件。");
            return show_count;
        }
        if (!isShowDayAllowed()) {
            return show_count;
        }
        final int today_hasShown_times = getTodayShowCount();
        UserApp.LogD(TAG, String.format("今天弹框%d次，最多弹%d次。", today_hasShown_times, updateBean.getShow_count()));
        if (today_hasShown_times < updateBean.getShow_count()) {
            show_count = 2;
            UserApp.LogD(TAG, "能提示升级");
            // The daily count is recorded before the day count, and both are recorded as soon as 2
            // is returned.
            putIntPref(SHOW_COUNT_KEY, today_hasShown_times + 1);

            int arriveDayCount = getIntPref(DAY_COUNT_KEY, 0);//取出当前弹框的天数
            String lastDayTimer = getStringPref(LAST_SHOW_TIME_KEY, "");
            // Unlike tryShowUpdateDialog, days here are calendar days, compared by year and day of
            // year in the default time zone.
            if (TextUtils.isEmpty(lastDayTimer)) {//首次弹框，天数加一
                putIntPref(DAY_COUNT_KEY, ++arriveDayCount);
            } else {//与上次弹框不是同一天则天数加一
                try {
                    long lastMillis = Long.valueOf(lastDayTimer);
                    Calendar lastTimerCalendar = Calendar.getInstance();
                    lastTimerCalendar.setTimeInMillis(lastMillis);
                    int last_year = lastTimerCalendar.get(Calendar.YEAR);
                    int last_day = lastTimerCalendar.get(Calendar.DAY_OF_YEAR);

                    lastTimerCalendar.setTimeInMillis(System.currentTimeMillis());
                    int current_year = lastTimerCalendar.get(Calendar.YEAR);
                    int current_day = lastTimerCalendar.get(Calendar.DAY_OF_YEAR);

                    // Example: last show at 23:30 on 31 December and now 00:10 on 1 January. The
                    // years differ, so a day is added, whereas getDaysSince would give 0.
                    if (last_year != current_year || last_day != current_day) {//年份或当年的第几天不同则累加
                        putIntPref(DAY_COUNT_KEY, ++arriveDayCount);
                    }
                } catch (Exception e) {
                    // A bad stored timestamp leaves the day count unchanged, but the timestamp is
                    // still overwritten just below.
                    UserApp.LogD(TAG, "LAST_SHOW_UPDATE_DIALOG_TIME 转换失败");
                }
            }
            putStringPref(LAST_SHOW_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }

        return show_count;
    }

}
