/*
 * A checked exception that carries only a message, with no cause.
 */
package com.weltaria.api.utils;

public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
