package com.weltaria.common.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The SDK's request envelope: ENCODE_DATA is the AES text of the request (URL-safe Base64 when it
 * goes into a URL), sign is the MD5 of the payload and the sign key. Release logs are AES text too.
 */
public class EncryptUtil {

    /**
     * Text made with one key decrypts only with that same key, so changing a key leaves earlier
     * text unreadable here.
     */
    private static final String ENCODE_KEY = "DBT_ENCODE_KEY_1";
    private static final String SIGN_KEY = "DBT_SIGN_KEY";
    private static final String LOG_KEY = "DBT_LOG_KEY_0001";

    /** The log text as a release build writes it. */
    public static String encrypt(String content) {
        try {
            // String.valueOf makes null content the text "null". AES output is never empty, so ""
            // always means encryption failed.
            return AesUtil.encrypt(String.valueOf(content), LOG_KEY, null);
        } catch (Exception e) {
            return "";
        }
    }

    /** The request JSON for a URL parameter. */
    public static String encryptParams(String json) {
        try {
            // This is the same AES as encode, but in URL-safe Base64 without padding, so no +, /
            // or = need escaping in a URL.
            return Base64.encodeToString(AesUtil.encryptBytes(json, ENCODE_KEY, null),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }

    /** The request data for a form field. */
    public static String encode(String data) {
        try {
            // A failure, null data included, gives "".
            return AesUtil.encrypt(data, ENCODE_KEY, null);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This is the MD5 of the data followed by SIGN_KEY, as 32 lowercase hex characters.
     */
    public static String sign(String data) throws Exception {
        return md5(data + SIGN_KEY);
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getFileMd5(String path) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        } finally {
            // finally closes the file even when read throws.
            in.close();
        }
        return hex(md.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff keeps each byte at 0 to 255, so it prints as exactly two digits; 10 gives
            // "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
