package com.weltaria.common;

import com.weltaria.common.utils.AesUtil;

/**
 * The app environment's crypto calls (once a native library; written in Java here).
 * Type "3" encrypts a request body: AES-128 ECB, PKCS5, Base64.
 */
public class UserAppEnv {

    private static final String REQUEST_KEY = "DBT_NATIVE_KEY_3";

    private static final UserAppEnv appEnv = new UserAppEnv();

    public static UserAppEnv getAppEnv() {
        return appEnv;
    }

    public String jniCall(String type, String data) {
        // Only type "3" is handled; any other type throws.
        if (!"3".equals(type)) {
            throw new IllegalArgumentException("unknown jniCall type " + type);
        }
        try {
            // Failures come out as an unchecked IllegalStateException, so callers need no throws
            // clause.
            return AesUtil.encrypt(data, REQUEST_KEY, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
