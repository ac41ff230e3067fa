/*
 * Gives the statistics a map of device facts, read from Build and the telephony service, plus the
 * current network name. It works through one singleton that keeps the application context.
 */
package com.weltaria.common.newstatistic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.weltaria.common.net.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The device facts the statistics carry.
 */
public class SystemInformation {

    private static SystemInformation instance;

    private final Context context;

    private SystemInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SystemInformation getInstance(Context context) {
        // The context from the first call is the one kept; contexts passed to later calls are
        // ignored.
        if (instance == null) {
            instance = new SystemInformation(context);
        }
        return instance;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("_mfr", Build.MANUFACTURER);
        info.put("_brand", Build.BRAND);
        info.put("_os_ver", Build.VERSION.RELEASE);
        info.put("_dev_model", Build.MODEL);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the carrier is stored as an empty string rather than left
        // out of the map.
        info.put("_carrier", tm == null ? "" : tm.getNetworkOperatorName());
        return info;
    }

    public String getNetworkType() {
        return NetworkUtil.getNetworkName(context);
    }
}
