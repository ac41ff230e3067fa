/*
 * Binds to DownloadService and, once connected, asks its binder to download the given UpdateApp.
 * The service's start, progress, size, finish and error events are relayed to an optional
 * DownloadListener2, and the finished file also goes to the constructor's callback. On an error
 * the current task is stopped and may be restarted once through the same binder; otherwise the
 * failure is reported to the listener. The binder field is filled only in onServiceConnected, so
 * stopDownload and isDownloading act only after the first connection.
 */
package com.lorlatra.common.appupdate.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.dialog.UpdateDialog2;
import com.lorlatra.common.appupdate.listener.DownloadListener2;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.utils.DebugLog;

import java.io.File;

/**
 * APK 下载器
 * <p>
 * 负责调度 {@link DownloadService} 执行实际的文件下载任务，
 * 下载成功后通过 {@link DownloadFileCallback} 回调通知。
 * WiFi 环境下下载失败时重试一次下载。
 * </p>
 */
public class ApkDownloader {

    /**
     * 下载完成回调
     */
    public interface DownloadFileCallback {
        void onFileDownloaded(File downloadedFile);
    }

    private final Context context;
    private final DownloadFileCallback callback;
    /**
     * Null until the service connects, then reused for retries and for stopping.
     */
    private DownloadService.DownloadBinder binder;
    private ServiceConnection conn;
    private UpdateApp updateApp;
    private DownloadListener2 listener;
    /**
     * Counts errors since the last startDownload, which resets it to zero.
     */
    private int retryCount = 0;

    public ApkDownloader(Context context, DownloadFileCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void startDownload(UpdateApp updateApp) {
        this.updateApp = updateApp;
        // Each call binds a new ServiceConnection and then unbinds the one before it.
        this.retryCount = 0;
        // The old connection is kept so the new binding is made before the old one is released,
        // leaving the service bound throughout.
        ServiceConnection old = conn;
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (DownloadService.DownloadBinder) service;
                // Reads the field at connection time, so it downloads whatever UpdateApp the most
                // recent startDownload stored.
                binder.startDownload(ApkDownloader.this.updateApp, createDownloadListener());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        DownloadService.bindService(context, conn);
        if (old != null) {
            context.unbindService(old);
        }
    }

    private DownloadService.DownloadCallback createDownloadListener() {
        return new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(float progress, long currentSize) {
                if (listener != null) {
                    listener.onProgress(progress, currentSize);
                }
            }

            @Override
            public void onTotalSize(long totalSize) {
                if (listener != null) {
                    listener.onSizeKnown(totalSize);
                }
            }

            @Override
            public boolean onFinish(File file) {
                if (listener != null) {
                    listener.onFinish(file);
                }
                callback.onFileDownloaded(file);
                // The boolean goes back to DownloadService; this class always answers false.
                return false;
            }

            @Override
            public void onError(String errMsg) {
                DebugLog.logError("AppUpdate", "更新包下载失败:" + errMsg);
                // 重试第 1 次。
                retryCount++;
                // Stops the failed task before deciding, so a retry starts a fresh download.
                stopDownload();
                // First error on WiFi with no cancel: retryCount becomes 1 and the download
                // restarts; a second error makes it 2 and onFailure fires. A first error off WiFi
                // reports failure at once, and no later error retries.
                if (retryCount == 1 && UpdateUtils.isWifi(context) && !UpdateDialog2.isDownloadCancelled) {
                    binder.startDownload(updateApp, createDownloadListener());
                } else {
                    // 超过一次重试后通知下载失败
                    if (listener != null) {
                        listener.onFailure(errMsg);
                    }
                }
            }
        };
    }

    public void stopDownload() {
        if (binder != null && updateApp != null) {
            binder.stopDownload(updateApp);
        }
    }

    public boolean isDownloading() {
        // Reads the binder's own downloading flag; false while unbound.
        return binder != null && binder.downloading;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void stopIfDownloading() {
        if (isDownloading()) {
            stopDownload();
        }
    }
}
