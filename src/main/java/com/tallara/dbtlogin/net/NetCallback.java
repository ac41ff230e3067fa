package com.tallara.dbtlogin.net;

/**
 * 网络请求回调
 * @param <T> 结果类型
 */
public interface NetCallback<T> {
    /**
     * Called only when the result code is "0".
     */
    void onSuccess(T resultBean);
    /**
     * errCode is either the server's own code or one from ErrorCode.
     */
    void onFail(String errCode, String errMsg);
}
