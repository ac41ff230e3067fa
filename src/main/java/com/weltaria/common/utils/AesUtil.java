package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with PKCS5 padding over Base64 text: CBC when an IV is given, else ECB. Keys and IVs
 * are the UTF-8 bytes of the given strings, cut or zero-filled to 16 bytes.
 */
public class AesUtil {

    /**
     * Key and IV are zero-filled or cut to 16 bytes. A 20-byte key loses its last 4 bytes, so keys
     * sharing their first 16 bytes act alike. A null iv selects ECB.
     */
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, keySpec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        }
        return cipher;
    }

    /**
     * PKCS5 always pads, so the output is the input rounded up to the next 16 bytes; a 16-byte
     * input gives 32.
     */
    public static byte[] encryptBytes(String data, String key, String iv) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(String data, String key, String iv) throws Exception {
        return Base64.encodeToString(encryptBytes(data, key, iv), Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException when the text is not AES text of this key. */
    public static String decrypt(String data, String key, String iv) {
        try {
            // trim and Base64.DEFAULT accept text with surrounding whitespace or line breaks.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key, bad padding and null data all end here.
            throw new IllegalArgumentException("not AES text of this key", e);
        }
    }
}
