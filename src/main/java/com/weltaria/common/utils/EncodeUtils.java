package com.weltaria.common.utils;

/**
 * Another name of EncodeUtil.
 */
public class EncodeUtils {

    /**
     * This delegates, so the output always equals EncodeUtil.encode.
     */
    public static String encode(String data) {
        return EncodeUtil.encode(data);
    }
}
