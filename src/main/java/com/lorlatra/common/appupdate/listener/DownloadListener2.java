/*
 * Receives download events: start, total size, progress with bytes completed, the finished file,
 * or a failure message.
 */
package com.lorlatra.common.appupdate.listener;

import java.io.File;

public interface DownloadListener2 {
    void onStart();

    void onProgress(float progress, long completeSize);

    void onSizeKnown(long totalSize);

    void onFinish(File file);

    void onFailure(String error);
}
