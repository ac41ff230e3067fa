/*
 * Persists app-update prompt state in one private SharedPreferences file: the pending update
 * package as JSON, an ignored version, a daily prompt counter with the last prompt time, a "not
 * today" timestamp, a silent-download count, a Wi-Fi auto-download flag and an install-success
 * marker. Every method is static and reopens the same file through getPrefs, so callers share
 * state only through the stored keys. Daily limits come from pairing recordAlertDisplay, which
 * bumps the counter and stamps the time, with getAlertDisplayCount, which zeroes the counter once
 * that stamp is no longer today. saveInstallSuccessStatus has to run while the old version is
 * still installed, so that checkAndClearInstallSuccess can later see the version name change and
 * wipe the update state.
 */
package com.lorlatra.common.appupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.VersionUtils;

public class AppUpdatePrefs {
    private static 	   final String CONFIG_FILE_NAME                 = "dbt_update_app_config.xml";
    public static final String IGNORE_VERSION_KEY                    = "ignore_version";
    public static final String ALERT_DISPLAY_COUNT_KEY               = "alert_display_count";
    public static final String ALERT_SILENT_DOWNLOAD_COUNT_KEY       = "alert_silent_download_count";
    public static final String UPDATE_APP_BEAN_KEY                   = "update_app_bean";
    public static final String ALERT_LAST_DISPLAY_TIME_KEY           = "alert_last_display_time";
    public static final String INSTALL_SUCCESS_STATUS_KEY            = "install_success_status";
    public static final String ALERT_WIFI_DOWNLOAD_STATE_KEY         = "alert_wifi_download_state";
    public static final String TODAY_IS_NOT_NEED_SHOW_KEY            = "today_is_not_need_show";
    private static final String OLD_VERSION_NAME_KEY				 = "old_version_name";
    /**
     * Every accessor goes through this one private file, so all keys below live side by side and
     * clearAlertState or checkAndClearInstallSuccess can reset them in a single edit.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 保存安装包记录
     */
    public static void saveUpdateApp(Context context, UpdateApp info){
        // A null record is ignored, so the previously saved package stays in place.
        if(info != null)
            getPrefs(context).edit().putString(UPDATE_APP_BEAN_KEY, new Gson().toJson(info)).apply();
    }
    
    /**
     * 获取安装包记录
     */
    @Nullable
    public static UpdateApp getUpdateApp(Context context){
        String versionInfo = getPrefs(context).getString(UPDATE_APP_BEAN_KEY , null);
        
        // A missing or empty entry yields null rather than a parse attempt.
        if(TextUtils.isEmpty(versionInfo)){
            return null;
        }
	    // The JSON is always read back as UpdateAppBean, whatever concrete UpdateApp subtype was
	    // saved.
	    return new Gson().fromJson(versionInfo , new TypeToken<UpdateAppBean>(){}.getType());
    }

    /**
     * 保存版本升级弹窗展示的次数
     */
    public static void saveAlertDisplayCount(Context context, int count) {
    	DebugLog.log("DBTAppUpdate", "保存弹窗展示次数："+count);
        getPrefs(context).edit().putInt(ALERT_DISPLAY_COUNT_KEY, count).apply();
    }

    /**
     * 保存静默下载的次数
     */
    public static void saveAlertSilentDownloadCount(Context context, int count){
        getPrefs(context).edit().putInt(ALERT_SILENT_DOWNLOAD_COUNT_KEY , count).apply();
    }

    /**
     * 获取静默下载的次数
     */
    public static int getAlertSilentDownloadCount(Context context){
        return getPrefs(context).getInt(ALERT_SILENT_DOWNLOAD_COUNT_KEY , 0);
    }

    /**
     * 获取次数
     * @param context
     */
    public static int getAlertDisplayCount(Context context) {
    	 // 判断是否为今天(效率比较高)
        if(!DateUtils.isToday(getLastDisplayTime(context))) {
        	// Writing zero here discards a count left over from an earlier day. If nothing was
        	// ever shown, the stored time is 0, which is not today, so the first call also stores
        	// and returns 0.
        	saveAlertDisplayCount(context , 0);
            return 0;
        }
        return getPrefs(context).getInt(ALERT_DISPLAY_COUNT_KEY, 0);
    }

    /**
     * 保存上次弹窗时间
     * @param context
     */
    private static void saveLastDisplayTime(Context context) {
    	DebugLog.log("DBTAppUpdate", "保存当前弹出时间");
        // Wall-clock stamp that getAlertDisplayCount uses for the day check and
        // isAlertWithinMinutes uses for the interval.
        getPrefs(context).edit().putLong(ALERT_LAST_DISPLAY_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * 获取上次弹窗时间
     * @param context
     */
    public static long getLastDisplayTime(Context context) {
        return getPrefs(context).getLong(ALERT_LAST_DISPLAY_TIME_KEY, 0);
    }

    /**
     * 记录弹窗显示
     * @param context
     */
    public static void recordAlertDisplay(Context context , int maxCount) {
	    // A negative limit skips recording entirely; any other value does not change how the count
	    // is kept.
	    if(maxCount < 0) return;
	    
        // Reading through getAlertDisplayCount applies the new-day reset before incrementing: if
        // the last prompt was yesterday with a count of 3, the count becomes 0 and then 1 is
        // saved.
        int displayCountToday = getAlertDisplayCount(context);
        saveAlertDisplayCount(context, (displayCountToday + 1));
        //更新上次弹窗时间
        saveLastDisplayTime(context);
    }

    /**
     * 忽略此版本升级
     * @param context
     */
    public static void saveIgnoreVersion(Context context, String version) {
        getPrefs(context).edit().putString(IGNORE_VERSION_KEY, version).apply();
    }

    /**
     * 判断该版本是否忽略
     * @param context
     * @return 是否忽略
     */
    public static boolean isIgnoredVersion(Context context, String version) {
        // Exact string match against the stored value, which defaults to "". A null version
        // therefore never matches, while an empty version matches when nothing has been ignored
        // yet.
        return getPrefs(context).getString(IGNORE_VERSION_KEY, "").equals(version);
    }

    /**
     * WIFI下是否应该自动下载
     * @param context
     */
    public static void saveWifiDownloadState(Context context, boolean state){
        getPrefs(context).edit().putBoolean(ALERT_WIFI_DOWNLOAD_STATE_KEY, state).apply();
    }

    public static void setWifiAutoDownload(Context context, boolean state) {
        // Same key as saveWifiDownloadState.
        saveWifiDownloadState(context, state);
    }

    /**
     * 获取wifi下自动下载状态
     * @param context
     * @return
     */
    public static boolean getWifiDownloadState(Context context){
        return getPrefs(context).getBoolean(ALERT_WIFI_DOWNLOAD_STATE_KEY, false);
    }

    /**
     * 标记为今天不需要展示
     * @param context
     */
    public static void saveTodayNotNeedShow(Context context){
        // A timestamp is stored instead of a boolean so the flag expires by itself once the
        // calendar day changes.
        getPrefs(context).edit().putLong(TODAY_IS_NOT_NEED_SHOW_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * The player chose "not today" (or answered the second confirmation): no prompt today.
     */
    public static void setDoubleCheckFlag(Context context) {
        // Same stored timestamp as saveTodayNotNeedShow.
        saveTodayNotNeedShow(context);
    }

    public static boolean hasDoubleCheckFlag(Context context) {
        return isTodayNotNeedShow(context);
    }

    /**
     * 今天是否已经不需要展示
     * @param context
     * @return
     */
    public static boolean isTodayNotNeedShow(Context context){
        long todayMS = getPrefs(context).getLong(TODAY_IS_NOT_NEED_SHOW_KEY, 0L);
        // 0 is the "never set" value, which is also what checkAndClearInstallSuccess and
        // clearAlertState write.
        if(todayMS == 0){
            return false;
        }

        // 判断是否为今天(效率比较高)
        if(DateUtils.isToday(todayMS)){
            return true;
        }

        return false;
    }

    /**
     * 判断展示次数是否已超过规定值
     * @param context
     * @param maxCount 规定展示次数
     * @return
     */
    public static boolean isDisplayCountReached(Context context, int maxCount){
        int displayCount = getAlertDisplayCount(context);
	    // A limit of zero or less means no limit and always yields false. With maxCount 3, the
	    // limit is reached once today's count is 3 or more.
	    return maxCount > 0 && maxCount <= displayCount;
    }

    /**
     * 保存安装成功标识
     * @param context
     * @param success
     */
    public static void saveInstallSuccessStatus(Context context , boolean success){
	    Context appContext = context.getApplicationContext();
	    		SharedPreferences.Editor editor = getPrefs(appContext).edit();
	    		editor.putBoolean(INSTALL_SUCCESS_STATUS_KEY, success);
	    		// Records the version name in effect now as the baseline that
	    		// checkAndClearInstallSuccess compares against after the update.
	    		editor.putString(OLD_VERSION_NAME_KEY , VersionUtils.getInstance().getVersionName(context));
	    		editor.apply();
    }

    public static boolean isInstallSuccessStatus(Context context) {
        return getPrefs(context.getApplicationContext()).getBoolean(INSTALL_SUCCESS_STATUS_KEY, false);
    }

    /**
     * 判断新版本是否安装成功，成功则清除升级数据
     * @param context
     */
    public static boolean checkAndClearInstallSuccess(Context context){
	    boolean installSuccess = false;
    	
	    Context appContext = context.getApplicationContext();
    	SharedPreferences prefs = getPrefs(appContext);
	
	    // When no baseline was saved, "" is used and compared with the current version name.
	    String oldVersionName = prefs.getString(OLD_VERSION_NAME_KEY , "");
	    String newVersionName = VersionUtils.getInstance().getVersionName(context);
    	
	    // The success flag is only looked at once the running version differs from the saved one;
	    // with the same version, the flag stays stored for a later launch.
	    if(!oldVersionName.equals(newVersionName)){
		    installSuccess = prefs.getBoolean(INSTALL_SUCCESS_STATUS_KEY, false);
	    }
	
	    if(installSuccess) {
		    DebugLog.logInfo("DBTAppUpdate" , "新版本安装成功.newVersionName>" + newVersionName);
    		
		    // The success callback runs before the stored state is wiped.
		    UpdateActionUtils.onInstallSuccess();
    		
		    SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean(INSTALL_SUCCESS_STATUS_KEY , false);
    		// Putting null removes the key, so getUpdateApp returns null afterwards; the ignored
    		// version is not touched by this reset.
    		editor.putString(UPDATE_APP_BEAN_KEY , null);
    		editor.putInt(ALERT_DISPLAY_COUNT_KEY, 0);
		    editor.putLong(ALERT_LAST_DISPLAY_TIME_KEY, 0);
		    editor.putLong(TODAY_IS_NOT_NEED_SHOW_KEY, 0);
    		editor.putInt(ALERT_SILENT_DOWNLOAD_COUNT_KEY , 0);
    		editor.putBoolean(ALERT_WIFI_DOWNLOAD_STATE_KEY, false);
    		editor.putString(OLD_VERSION_NAME_KEY , null);
    		editor.apply();
	    }
	    
    	return installSuccess;
    }
    
    /**
     * 判断多少分钟内弹出弹窗
     *
     * @param minute
     *            当前时间的几分钟前
     * @return true, 在mInuts分钟内， false,非mInuts分钟内
     */
    public static boolean isAlertWithinMinutes(Context context, int minute) {
        // A window of zero or less minutes never counts as recent.
        if(minute > 0) {
            long cur = System.currentTimeMillis();
            long last = getLastDisplayTime(context);
            // No recorded prompt means nothing falls inside the window.
            if (last == 0) {
                return false;
            }
            // Integer division truncates to whole minutes: with a window of 5, a prompt 4 min 59 s
            // ago gives 4 and returns true, while one exactly 5 min ago gives 5 and returns false.
            long second = (cur - last) / 1000;
            long minutes = second / 60;
            if (minutes < minute) {
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * 清空弹窗相关缓存， 包括：
     * 1. 弹窗展示次数
     * 2. 弹窗上次展示时间
     * 3. 今天不需要展示标记
     * 4. 特定静默下载次数
     * 5. wifi下自动下载状态
     * @param context
     */
    public static void clearAlertState(Context context){
        // Unlike the install-success reset, this keeps the package record, the ignored version,
        // the install flag and the old version name.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(ALERT_DISPLAY_COUNT_KEY, 0);
        editor.putLong(ALERT_LAST_DISPLAY_TIME_KEY, 0);
	    editor.putLong(TODAY_IS_NOT_NEED_SHOW_KEY, 0);
        editor.putInt(ALERT_SILENT_DOWNLOAD_COUNT_KEY, 0);
        editor.putBoolean(ALERT_WIFI_DOWNLOAD_STATE_KEY, false);
        editor.apply();
    }

}
