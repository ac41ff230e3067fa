/*
 * Holds one video ad's downloaded files and serves its data to the player. Call setAdInfo and
 * setLoadCallback before load(), which runs loadFiles on the app's thread pool. loadFiles
 * downloads the video, any start and end card resources and the icon into FileUtils.getDirPath(),
 * then posts the outcome to the callback on the main thread. Only the video is kept as a full
 * path; the cards and the icon are kept as bare file names in that folder. The remaining getters
 * read through to the AdData, and the map and list getters return new copies.
 */
package com.weltaria.api.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltaria.api.resource.ZipUtil;
import com.weltaria.api.utils.AdData;
import com.weltaria.api.utils.AdJsonKeys;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A video ad's files and data: load() downloads the video, its start and end cards and its icon
 * into FileUtils.getDirPath() and tells the LoadCallback whether the video came.
 */
public class VideoAdData {

    public interface LoadCallback {
        void onLoaded(Boolean success);
    }

    private static final String TAG = "API VideoAdData";

    private final Context context;
    private AdData adInfo;
    private LoadCallback loadCallback;
    /**
     * A full path, unlike cadStart, cadEnd and icon, which hold only file names relative to
     * FileUtils.getDirPath().
     */
    private String videoPath;
    private String cadStart;
    private String cadEnd;
    private String icon;

    public VideoAdData(Context context) {
        this.context = context;
    }

    public void setAdInfo(AdData adInfo) {
        this.adInfo = adInfo;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void load() {
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                loadFiles();
            }
        });
    }

    private void loadFiles() {
        boolean success = false;
        try {
            // The video is downloaded first, so a failure here skips the cards and the icon and
            // the callback receives false.
            videoPath = new File(FileUtils.getDirPath(), download(adInfo.getVUrl())).getPath();
            // A null card list is skipped, and cadStart and cadEnd then stay null.
            if (adInfo.getCAdList() != null) {
                for (Map<String, Object> cAd : adInfo.getCAdList()) {
                    // A resource value that is not a String throws ClassCastException, which the
                    // RuntimeException branch below catches.
                    String name = download((String) cAd.get(AdJsonKeys.keyCAdRes));
                    // Any occasion other than "start", including a missing one, is stored as the
                    // end card, and a later card of the same kind overwrites an earlier one.
                    if ("start".equals(cAd.get(AdJsonKeys.keyOccasion))) {
                        cadStart = name;
                    } else {
                        cadEnd = name;
                    }
                }
            }
            if (!TextUtils.isEmpty(adInfo.getIconUrl())) {
                icon = download(adInfo.getIconUrl());
            }
            // Reached only when every download returned, so one failed card or icon makes the
            // whole load false.
            success = true;
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "video download failed: " + e);
        }
        // The anonymous Runnable can capture only an effectively final local, so success is copied
        // here.
        final boolean loaded = success;
        // The callback is posted to the main looper, so onLoaded runs on the UI thread even though
        // loadFiles ran on a pool thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onLoaded(loaded);
            }
        });
    }

    /** Downloads a URL into the video folder; the file's name. */
    private static String download(String url) throws IOException {
        // The name is the text after the last slash, with ?, & and = replaced by underscores; for
        // example ".../v.mp4?a=1&b=2" becomes "v.mp4_a_1_b_2". URLs that end in the same text
        // write to the same file.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?&=]", "_");
        File file = new File(FileUtils.getDirPath(), name);
        ZipUtil.writeStreamToFile(new URL(url).openStream(), file);
        return name;
    }

    /**
     * A missing file is a no-op; a failed delete is only logged.
     */
    public static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Logger.error(TAG, "could not delete " + file);
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoDuration() {
        return adInfo.getVDura();
    }

    public HashMap<String, Object> getProgressTrackMap() {
        // A null map stays null; otherwise the caller gets a copy, so changing it leaves the
        // AdData as it was.
        return adInfo.getPgtdMap() == null ? null : new HashMap<>(adInfo.getPgtdMap());
    }

    public HashMap<String, Object> getEventTrackMap() {
        return adInfo.getEvtMap() == null ? null : new HashMap<>(adInfo.getEvtMap());
    }

    public String getCadStart() {
        return cadStart;
    }

    public String getCadEnd() {
        return cadEnd;
    }

    public String getDeepLinkUrl() {
        return adInfo.getDl();
    }

    public Serializable getDeepLinkUrlList() {
        return adInfo.getDlList() == null ? null : new ArrayList<>(adInfo.getDlList());
    }

    public int getUrlAtt() {
        // The attribute value is parsed with NumberUtil.parseInt, with 0 passed as the fallback.
        return NumberUtil.parseInt(adInfo.getAtt(), 0);
    }

    public String getUrlAtu() {
        return adInfo.getAtu();
    }

    public int getClickPosType() {
        return adInfo.getClickPosType();
    }

    public HashMap<String, Object> getTrackMap() {
        return adInfo.getTrackUrls() == null ? null : new HashMap<>(adInfo.getTrackUrls());
    }

    public String getDownloadPackage() {
        return adInfo.getDlPkg();
    }

    public int getKeep() {
        return adInfo.getKeep();
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return adInfo.getTitle();
    }

    public String getSubtitle() {
        return adInfo.getSubText();
    }

    public String getText() {
        return adInfo.getText();
    }
}
