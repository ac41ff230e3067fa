/*
 * Bound service that downloads a strategy's APK. Clients bind through bindService and call the
 * binder's startDownload, which uses the strategy's HttpManager. Progress, total size, the
 * finished file or an error come back through DownloadCallback. The static running flag lets
 * others see a download is active without binding.
 */
package com.lorlatra.common.appupdate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.lorlatra.common.appupdate.utils.UpdateAppHttpUtil;
import com.lorlatra.common.appupdate.utils.UpdateUtils;

import java.io.File;

/**
 * Downloads the strategy's APK to its target path for whoever binds, with progress in percent.
 */
public class DownloadService extends Service {

    public interface DownloadCallback {
        void onStart();

        /** @param progress 0 to 100 */
        void onProgress(float progress, long currentSize);

        void onTotalSize(long totalSize);

        boolean onFinish(File file);

        void onError(String errMsg);
    }

    /**
     * Process-wide, set for the whole download and cleared on finish or failure.
     */
    private static volatile boolean running;

    private final DownloadBinder binder = new DownloadBinder();

    public static void bindService(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static boolean isDownloading() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class DownloadBinder extends Binder {
        /**
         * Per-binder copy of the same state, readable by the bound client.
         */
        public volatile boolean downloading;

        public void startDownload(UpdateApp app, final DownloadCallback callback) {
            // The chosen manager is stored on the strategy, so stopDownload reaches the same
            // instance to cancel it.
            HttpManager http = app.getHttpManager() != null ? app.getHttpManager() : new UpdateAppHttpUtil();
            app.setHttpManager(http);
            File apk = UpdateUtils.getApkFile(app);
            downloading = true;
            running = true;
            http.download(app.getApkUrl(), apk.getParent(), apk.getName(), new HttpManager.DownloadCallback() {
                private boolean sizeKnown;

                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onProgress(float progress, long completeSize) {
                    // The total is derived once, from the first report above zero. For example,
                    // 1000 bytes at 25 percent gives 1000 * 100 / 25 = 4000. If progress never
                    // rises above zero, onTotalSize is never called.
                    if (!sizeKnown && progress > 0) {
                        sizeKnown = true;
                        callback.onTotalSize((long) (completeSize * 100 / progress));
                    }
                    callback.onProgress(progress, completeSize);
                }

                @Override
                public void onFinish(File file) {
                    // Both flags are cleared before the callback, so it sees no download running.
                    downloading = false;
                    running = false;
                    callback.onFinish(file);
                }

                @Override
                public void onFailure(String error) {
                    downloading = false;
                    running = false;
                    callback.onError(error);
                }
            });
        }

        public void stopDownload(UpdateApp app) {
            // Without a manager no download was started, so there is nothing to cancel.
            if (app.getHttpManager() != null) {
                app.getHttpManager().cancelDownload();
            }
        }
    }
}
