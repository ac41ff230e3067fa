package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Wraps an already encrypted request text for transport: URL-safe Base64 without padding.
 */
public class EncodeUtil {

    /**
     * This is the URL-safe alphabet without padding or line breaks, so "ab" becomes "YWI", not
     * "YWI=".
     */
    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
