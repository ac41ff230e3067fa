/*
 * Keeps one random device id per app install in its own preferences file, creating it on first
 * request, and reads the app id and channel from SwitchConfig and UserAppHelper. The instance
 * methods call the static ones with UserApp.curApp as context.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

import java.util.UUID;

/**
 * The SDK's ids: the device id (made once and kept), the app id (setting AppId) and the channel.
 */
public class DeviceIdUtil {

    private static final String PREF_NAME = "DeviceIdUtil";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final DeviceIdUtil instance = new DeviceIdUtil();

    public static DeviceIdUtil getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class so two first calls cannot each create a different id; apply writes
     * to disk later, but the in-memory value is seen by the next read at once.
     */
    public static synchronized String getDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            // A UUID without its dashes: 32 lowercase hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The product's id of this device; the same id as getDeviceId. */
    public static String getDbtId(Context ctx) {
        return getDeviceId(ctx);
    }

    public static String getAppId(Context ctx) {
        // ctx is not used; the id comes from the AppId setting with "" as default.
        return SwitchConfig.getConfigValue("AppId", null, "");
    }

    public static String getAppChannel(Context ctx) {
        return UserAppHelper.getAppChannelStatic();
    }

    public String getDeviceId() {
        return getDeviceId(UserApp.curApp());
    }

    public String getAppId() {
        return getAppId(UserApp.curApp());
    }
}
