/*
 * Abstracts the network layer. GET and POST requests report a string result or an error through
 * StringCallback. A download into a given path and file name reports its start, its progress, the
 * finished File or an error through DownloadCallback, and cancelDownload stops it.
 */
package com.lorlatra.common.appupdate.listener;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface HttpManager extends Serializable {
    void asyncGet(@NonNull String url, @NonNull Map<String, String> params,
                  @NonNull StringCallback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params,
                   @NonNull StringCallback callback);

    void download(@NonNull String url, @NonNull String path, @NonNull String fileName,
                  @NonNull DownloadCallback callback);

    void cancelDownload();

    interface StringCallback {
        void onSuccess(String result);

        void onFailure(String error);
    }

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long completeSize);

        void onFinish(File file);

        void onFailure(String error);
    }

}
