/*
 * Runs resource zip downloads on an eight-thread pool, and each task extracts its zip into the
 * backup folders through ZipUtil. A shared atomic counter numbers finished tasks. The task that
 * takes number 8 stores that count in shared preferences and replaces the live document folder
 * with a copy of the backup one. If the copy succeeded, it then calls the registered callback. A
 * task with an empty URL counts as finished without downloading.
 */
package com.weltaria.api.resource;

import android.content.Context;

import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceDownloader {

    public static final String KEY_LOAD_ZIP = "key_load_zip";
    private static String LOG_TAG = "DownLoaderTask";
    DownloadTask currentTask;
    ExecutorService executor = Executors.newFixedThreadPool(8);
    {
        // Idle workers end after a minute, so a downloader that is let go leaves no threads.
        ((ThreadPoolExecutor) executor).setKeepAliveTime(60, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }
    private DownloadCallback callback;

    public String getLoadState() {
        return UserApp.curApp().getSharePrefParamValue(KEY_LOAD_ZIP, null);
    }

    /**
     * Sets both the in-memory counter and the stored value, so calling it with 0 before a new
     * batch restarts the count toward 8.
     */
    public void saveLoadState(int state) {
        downloadedCount.set(state);
        UserApp.curApp().setSharePrefParamValue(KEY_LOAD_ZIP, String.valueOf(state));
    }

    public ResourceDownloader(Context context) {
    }

    /**
     * Shared by up to 8 pool threads; each finished download takes its number from it.
     */
    private final AtomicInteger downloadedCount = new AtomicInteger();

    public void startDownload(Context context, String url, String relName) {
        if (executor != null) {
            currentTask = new DownloadTask(url, relName);
            executor.execute(currentTask);
        }
    }

    class DownloadTask implements Runnable {
        private String url;

        private String relName;
        public DownloadTask(String url, String relName) {
            this.url = url;
            this.relName = relName;
        }

        @Override
        public void run() {
            try {
                Logger.log(LOG_TAG, "download mUrl=" + url);
                InputStream input = null;
                int count = 0;
                if (url != null && url.length() != 0) {
                    input = new URL(url).openConnection().getInputStream();
                    try {
                        boolean loadSuccess = ZipUtil.extractZipStream(relName, true, input);
                        Logger.log(LOG_TAG, "download loadSuccess=" + loadSuccess);
                        // A failed extraction returns false and leaves count at 0, so that task
                        // never triggers completion, and the batch can reach 8 only through other
                        // tasks.
                        if (loadSuccess) {
                            count = downloadedCount.incrementAndGet();
                        }
                    } finally {
                        input.close();
                    }
                } else {
                    count = downloadedCount.incrementAndGet();
                }

                // Only the task whose increment returns exactly 8 finishes the batch; for example,
                // seven downloads plus one empty URL take numbers 1 to 8, in whatever order the
                // threads finish.
                if (count == 8) {
                    saveLoadState(8);
                    String backupPath = ZipUtil.getDocumentPath("", true);
                    String docPath = ZipUtil.getDocumentPath("", false);
                    // Deletes api_save_document and refills it from api_backup_document, so
                    // downloaded images reach the folder that the bundled extraction also fills.
                    boolean copyImgSuccess = ZipUtil.replaceWithCopy(backupPath, docPath);
                    Logger.log(LOG_TAG, "download copyImgSuccess=" + copyImgSuccess);
                    if (copyImgSuccess) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O failure, including a failed connection, is logged, and the task ends
                // without taking a number.
                e.printStackTrace();
                Logger.log(LOG_TAG, "download e=" + e.getMessage());
            }
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public interface DownloadCallback {
        void onComplete();
    }
}
