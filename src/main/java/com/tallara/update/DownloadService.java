/*
 * Takes the "url" and "localPath" extras, splits the local path into a directory and a file name
 * for UpdateAppHttpUtil's download, and stops itself when the download finishes or fails; progress
 * reports are ignored.
 */
package com.tallara.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorlatra.common.appupdate.listener.HttpManager;
import com.lorlatra.common.appupdate.utils.UpdateAppHttpUtil;
import com.weltaria.common.UserApp;

import java.io.File;

/**
 * Downloads the update APK (extra "url") to its place (extra "localPath") and stops.
 */
public class DownloadService extends Service {

    private static final String TAG = "DBT-Update";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra("url");
        // A missing "localPath" extra makes the File constructor throw NullPointerException here.
        File target = new File(intent.getStringExtra("localPath"));
        new UpdateAppHttpUtil().download(url, target.getParent(), target.getName(), new HttpManager.DownloadCallback() {
            @Override
            public void onStart() {
                UserApp.LogD(TAG, "下载开始:" + url);
            }

            @Override
            public void onProgress(float progress, long completeSize) {
            }

            @Override
            public void onFinish(File file) {
                UserApp.LogD(TAG, "下载完成:" + file);
                // stopSelf(startId) stops the service only if no later start command has arrived,
                // so a second download started meanwhile keeps it running.
                stopSelf(startId);
            }

            @Override
            public void onFailure(String error) {
                UserApp.LogD(TAG, "下载失败:" + error);
                stopSelf(startId);
            }
        });
        // If the process is killed, the system does not restart the service, and the download is
        // not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
