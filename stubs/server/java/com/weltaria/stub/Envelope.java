/*
 * The SDK's request and reply envelopes, as the backend stand-in reads and writes them:
 * AES-128 (ECB without an IV, CBC with one), PKCS5, Base64; keys are the UTF-8 bytes cut or
 * zero-filled to 16 bytes, as in the SDK's AesUtil.
 */
package com.weltaria.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Envelope {
    static final String ENCODE_KEY = "DBT_ENCODE_KEY_1";
    static final String NATIVE_KEY = "DBT_NATIVE_KEY_3";

    private Envelope() {
    }

    static byte[] aes(int mode, byte[] data, String key, String iv) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, spec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        }
        return cipher.doFinal(data);
    }

    static String decrypt(String b64, String key, String iv) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(b64), key, iv), StandardCharsets.UTF_8);
    }

    static String encrypt(String text, String key, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, iv));
    }

    /** ENCODE_DATA of a URL: URL-safe Base64 of the AES bytes. */
    static String urlParam(String encodeData) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(encodeData), ENCODE_KEY, null),
                StandardCharsets.UTF_8);
    }

    /** ENCODE_DATA of a form: Base64 of the AES bytes. */
    static String formParam(String encodeData) throws Exception {
        return decrypt(encodeData, ENCODE_KEY, null);
    }

    /** ENCODE_DATA of the native envelope: URL-safe Base64 around the Base64 AES text. */
    static String nativeParam(String encodeData) throws Exception {
        return decrypt(new String(Base64.getUrlDecoder().decode(encodeData), StandardCharsets.UTF_8), NATIVE_KEY, null);
    }

    static String unBase64(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }
}
