/*
 * Receives the result of shareViewAsync: the saved image path, or a failure.
 */
package com.weltaria.common.share;

public interface ShareCallback {
    /**
     * 生成到本地路径回调
     */
    public void onShareSucceeded(String path);

    public void onShareFailed();
}
