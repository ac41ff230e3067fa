package com.weltaria.common.net;

import android.text.TextUtils;

import com.weltaria.common.SwitchConfig;

/**
 * Every URL to the product's own backend goes through here: the setting BackendHost, when set,
 * names the one host that serves them all (a test or staging backend); else the given default.
 */
public class HostHelper {

    public static final String BACKEND_HOST_KEY = "BackendHost";

    public static String resolveHost(String defaultHost) {
        String host = SwitchConfig.getConfigValue(BACKEND_HOST_KEY, null, null);
        // A null or empty setting falls back to the default host.
        if (TextUtils.isEmpty(host)) {
            return defaultHost;
        }
        // Only one trailing slash is dropped, so "host/" becomes "host" and paths can be appended.
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
