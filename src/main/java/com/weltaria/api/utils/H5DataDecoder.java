package com.weltaria.api.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * An HTML ad's page travels Base64-encoded (UTF-8) in the h5data field.
 */
public class H5DataDecoder {

    public static String decode(String h5data) {
        try {
            return new String(Base64.decode(h5data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Logger.error("H5DataDecoder", "h5data is not Base64: " + e.getMessage());
            // Invalid Base64 gives an empty page instead of an exception, so a caller cannot tell
            // it from empty input.
            return "";
        }
    }
}
