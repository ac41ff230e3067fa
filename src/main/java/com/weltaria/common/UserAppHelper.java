/*
 * Keeps the install version and first start time in the UserAppInfo preferences and gives the
 * SDK's modules static access to app, device and attribution data. UserApp.initApp calls
 * restoreAppInfo early, which on the first start records the current version and time.
 * getFirstInstallTime falls back to that first start time. The device getters read system
 * services, the manifest and files, and return "" rather than throw when a value is missing or
 * refused. Several members pass through to UserApp or SwitchConfig.
 */
package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltaria.common.utils.DeviceIdUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;

/**
 * Static facade of the app for the SDK's modules, and the keeper of the app info that outlives a
 * process (install version, first start). Members that UserApp also has forward to it.
 */
public class UserAppHelper {

    private static final String TAG = "UserAppHelper";
    private static final String APP_INFO_PREF = "UserAppInfo";
    private static final String KEY_INSTALL_VERSION = "installVersion";
    private static final String KEY_FIRST_START_TIME = "firstStartTime";

    public static final String AF_ID = "af_id";
    public static final String AF_MEDIA = "af_media";
    public static final String AF_CAMPAIGN = "af_campaign";
    public static final String AF_SETID = "af_setid";

    /**
     * A lazy singleton that getInstance creates under the class lock.
     */
    private static UserAppHelper instance;

    /**
     * Both fields stay null and 0 until restoreAppInfo runs.
     */
    private String installVersion;
    private long firstStartTime;

    public static synchronized UserAppHelper getInstance() {
        if (instance == null) {
            instance = new UserAppHelper();
        }
        return instance;
    }

    /**
     * curApp() is null until UserApp.onCreate has run, so this needs the Application to have
     * started.
     */
    private SharedPreferences appInfoPrefs() {
        return curApp().getSharedPreferences(APP_INFO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Reads the app info back; on the very first start it is created from this version and now.
     */
    public void restoreAppInfo() {
        SharedPreferences sp = appInfoPrefs();
        // A missing install version marks the first start; the saved time is read in any case.
        installVersion = sp.getString(KEY_INSTALL_VERSION, null);
        firstStartTime = sp.getLong(KEY_FIRST_START_TIME, 0);
        // On a first start with version name "2.1", the fields become "2.1" and the current time
        // and are saved, so later starts read them back unchanged.
        if (installVersion == null) {
            installVersion = getVersionName(curApp());
            firstStartTime = System.currentTimeMillis();
            // apply() writes the preferences asynchronously, while the fields already hold the new
            // values.
            saveAppInfo();
        }
        LogD(TAG, "restoreAppInfo installVersion=" + installVersion + " firstStartTime=" + firstStartTime);
    }

    public void saveAppInfo() {
        appInfoPrefs().edit().putString(KEY_INSTALL_VERSION, installVersion)
                .putLong(KEY_FIRST_START_TIME, firstStartTime).apply();
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getFirstStartTime() {
        return firstStartTime;
    }

    /** Called by the Activity delegate on every resume. */
    public void onResume(Activity act) {
        LogD(TAG, "onResume " + act.getClass().getSimpleName());
        // Every hook registered in UserApp receives the resume, in list order.
        for (com.jh.ali.BaseApplicationHook hook : curApp().getAppHooks()) {
            hook.onResume(act);
        }
    }

    /** A start-up task the launcher reports on (e.g. the online parameters). */
    public void registerLauncherTask(String name, boolean wait) {
        // Only logs; the task is not tracked or waited on.
        LogD(TAG, "launcher task " + name + " started, wait=" + wait);
    }

    public void notifyComplateLauncherTask(String name, boolean success) {
        LogD(TAG, "launcher task " + name + " done, success=" + success);
    }

    // ---- static facade ----

    public static UserApp curApp() {
        return UserApp.curApp();
    }

    public static void LogD(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static boolean isShowLog() {
        return UserApp.isShowLog();
    }

    public static String getAppType() {
        // Returns GAME when AppType is not set.
        return SwitchConfig.getConfigValue("AppType", null, AppType.GAME);
    }

    /** Manifest meta-data of the app, "" when absent. */
    private static String getMetaData(String name) {
        try {
            // metaData is null when the manifest has none, which the next line turns into "".
            Bundle meta = curApp().getPackageManager().getApplicationInfo(curApp().getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(name);
            // String.valueOf also turns non-string meta-data, such as an integer, into text.
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUmengAppKey() {
        return getMetaData("UMENG_APPKEY");
    }

    /** The channel the package was built for. */
    public static String getUmengChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    public static String getAppChannelStatic() {
        return UserApp.getAppChannelStatic();
    }

    public static String getAppPkgName(Context ctx) {
        return UserApp.getAppPkgName(ctx);
    }

    /** The SDK keeps one device id; the flag is kept for callers. */
    public static String getDeviceId(boolean refresh) {
        // The refresh flag does not change the result.
        return DeviceIdUtil.getDeviceId(curApp());
    }

    public static void showToast(Context ctx, String msg) {
        UserApp.showToast(ctx, msg);
    }

    /** The package's install time; the first start when the system has none. */
    public static long getFirstInstallTime() {
        try {
            long time = curApp().getPackageManager().getPackageInfo(curApp().getPackageName(), 0).firstInstallTime;
            // A time of 0 or less is treated as no value.
            if (time > 0) {
                return time;
            }
        } catch (Exception e) {
            LogD(TAG, "no install time: " + e);
        }
        // This is 0 if restoreAppInfo has not run yet.
        return getInstance().firstStartTime;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "".
        return id == null ? "" : id;
    }

    public static String getLocalMacAddress(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service or a null address gives "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id of the phone; "" where the system keeps it from apps. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI() {
        try {
            // A missing permission raises SecurityException, which the catch turns into "".
            String imei = ((TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The subscriber id; "" where the system keeps it from apps. */
    @SuppressWarnings("MissingPermission")
    public static String getIMSI() {
        try {
            String imsi = ((TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The CPU serial of /proc/cpuinfo, "" without one. */
    public static String getCpuId() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line that begins with "Serial" wins, and the text after its colon is
                // trimmed; "Serial\t: 12ab" gives "12ab".
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            LogD(TAG, "no cpu info: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also returned when the file could not be read.
        return "";
    }

    public static boolean isRootSystem() {
        // True as soon as a file named su exists in any of these five folders; only its existence
        // is checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The version type of the build (setting AppVerType). */
    public static String getAppVerType() {
        return SwitchConfig.getConfigValue("AppVerType", null, "");
    }

    public static String getOsTimeZone(Context ctx) {
        // The context is not used; this is the default time zone of the running process.
        return TimeZone.getDefault().getID();
    }

    public static String getOsCountryCode(Context ctx) {
        // The country of the configuration's locale, which can be "".
        return ctx.getResources().getConfiguration().locale.getCountry();
    }

    // The AppsFlyer attribution, kept by the AppsFlyer manager when it arrives.

    public static String getAppsflyerId() {
        // Each attribution value is "" until it has been stored under its AF_* key.
        return SharedPreferencesUtil.getInstance().getString(curApp(), AF_ID, "");
    }

    public static String getAppsflyerMedia() {
        return SharedPreferencesUtil.getInstance().getString(curApp(), AF_MEDIA, "");
    }

    public static String getAppsflyerCamp() {
        return SharedPreferencesUtil.getInstance().getString(curApp(), AF_CAMPAIGN, "");
    }

    public static String getAppsflyerSetid() {
        return SharedPreferencesUtil.getInstance().getString(curApp(), AF_SETID, "");
    }

    public static String getVersionName(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // A null versionName, or a lookup that fails, gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
