/*
 * Receives a pay-server call's outcome: the parsed result, or an error code with its message.
 */
package com.weltaria.pay;

public interface DBTNetCallback<T> {
    void onSuccess(T result);

    void onFailed(String errorCode, String errorMsg);
}
