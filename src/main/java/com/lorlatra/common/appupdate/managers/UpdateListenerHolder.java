/*
 * Keeps one process-wide ExceptionCallback that callers fetch through getListener.
 */
package com.lorlatra.common.appupdate.managers;

import com.lorlatra.common.appupdate.listener.ExceptionCallback;

/**
 * 异常信息回调监听器持有者，用于保存和获取回调
 */
public class UpdateListenerHolder {

    private static ExceptionCallback listener;

    /**
     * Once a non-null callback is stored, later calls are ignored; passing null leaves the slot
     * empty.
     */
    public static void setListener(ExceptionCallback callback) {
        if (listener == null) {
            synchronized (UpdateListenerHolder.class) {
                if (listener == null) {
                    listener = callback;
                }
            }
        }
    }

    public static ExceptionCallback getListener() {
        return listener;
    }
}
