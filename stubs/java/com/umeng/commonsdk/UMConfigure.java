/*
 * Stand-in for the Umeng common SDK (not served by any registry): it keeps what it is given
 * and logs it under the tag "Umeng"; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean encryptEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.d("Umeng", "UMConfigure.setLogEnabled " + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
        Log.d("Umeng", "UMConfigure.setEncryptEnabled " + enabled);
    }

    /** A null app key is read from the manifest's UMENG_APPKEY, as the real SDK does. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (appKey == null) {
            try {
                appKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
            } catch (Exception e) {
                appKey = null;
            }
        }
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.d("Umeng", "UMConfigure.init appKey=" + appKey + " channel=" + channel + " log=" + logEnabled
                + " encrypt=" + encryptEnabled);
    }
}
