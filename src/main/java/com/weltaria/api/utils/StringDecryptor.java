package com.weltaria.api.utils;

/**
 * Hands its argument back: the encoded literals of the code stay as they are written.
 */
public class StringDecryptor {

    /**
     * Identity: returns the same reference, null included.
     */
    public static String decode(String text) {
        return text;
    }
}
