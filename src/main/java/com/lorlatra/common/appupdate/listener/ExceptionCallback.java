package com.lorlatra.common.appupdate.listener;

/**
 * 异常回调
 */
public interface ExceptionCallback {
    /**
     * 提供异常和对应堆栈信息
     */
    void onError(Exception e);

}
