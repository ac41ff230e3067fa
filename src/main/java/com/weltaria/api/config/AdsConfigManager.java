/*
 * Keeps the ad configuration in two JSON files: a current one, and a backup that holds the latest
 * successful server response. It also starts image pack downloads for each ad position in the
 * backup. init reads the current file, creates the downloader and schedules a background task that
 * requests the server config and checks the saved backup. A good response is written to the backup
 * file, read back and starts downloads; when the downloader reports completion, the backup file is
 * copied over the current one and the in-memory config switches to the backup. Both configs are
 * static, so all callers share them through the singleton.
 */
package com.weltaria.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.api.config.model.AdConfig;
import com.weltaria.api.config.model.AdPosition;
import com.weltaria.api.resource.AssetFiles;
import com.weltaria.api.resource.ResourceDownloader;
import com.weltaria.api.utils.AdRequestHelper;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdsConfigManager {
    private static final String TAG = "API DobestAdsManager";
    private static final String KEY_FIRST_LOAD = "key_api_first_load";
    private static final String KEY_UPDATE_VERSION = "key_api_update_version";

    /**
     * A single thread, so the config task runs off the caller's thread.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    ResourceDownloader downloader;
    AdRequestHelper urlBuilder;

    /**
     * The config fields are static and shared. getConfig returns null when the current file is
     * missing or does not parse.
     */
    private static AdsConfigManager instance;
    private static AdConfig config;
    private static AdConfig backupConfig;
    private static String configFileName = "DbtAdsCfg.json";
    private static String backupFileName = "DbtAdsCfg_backup.json";

    /**
     * Lazy singleton. The second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static AdsConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdsConfigManager.class) {
                if (instance == null) {
                    instance = new AdsConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the local config and image packs, then requests the server's config on the scheduler.
     */
    public void init(final Context context) {
        // Order matters: the scheduled task uses urlBuilder and downloader and compares against
        // config, so all three are set before scheduling.
        initUrlBuilder(context);
        loadLocalConfig(context);
        initFileStorage(context);
        downloadBackupConfig(context);
        // A delay of 0 runs the task at once on the scheduler thread.
        scheduler.schedule(new ConfigRequestTask(context), 0, TimeUnit.SECONDS);
    }

    private void initUrlBuilder(Context context) {
        urlBuilder = new AdRequestHelper();
        urlBuilder.init(context);
    }

    private void loadLocalConfig(Context context) {
        config = readConfig(context, configFileName);
    }

    private void initFileStorage(Context context) {
        AssetFiles.initLocalImg(context);
    }

    private void downloadBackupConfig(final Context context) {
        downloader = new ResourceDownloader(context);
        downloader.setCallback(new ConfigDownloadCallback(context));
    }

    /**
     * Set as the downloader callback. On completion it promotes the backup file to be the current
     * config.
     */
    class ConfigDownloadCallback implements ResourceDownloader.DownloadCallback {
        private Context context;

        public ConfigDownloadCallback(Context cxt) {
            super();
            context = cxt;
        }

        @Override
        public void onComplete() {
            boolean copyConfigSuccess = false;
            try {
                // A failed read or write leaves copyConfigSuccess false and config unchanged. The
                // in-memory switch happens only after the file copy succeeds.
                String jsonContent = AssetFiles.readFileContent(context, backupFileName);
                copyConfigSuccess = AssetFiles.writeFileContent(configFileName, jsonContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.log(TAG, "download copyConfigSuccess=" + copyConfigSuccess);
            if (copyConfigSuccess) {
                config = backupConfig;
            }
        }
    }

    class ConfigRequestTask implements Runnable {
        private Context context;

        public ConfigRequestTask(Context cxt) {
            super();
            this.context = cxt;
        }

        @Override
        public void run() {
            try {
                // requestConfig only queues the request, so checkBackupConfig reads the backup
                // file already on disk rather than this response.
                requestConfig(context);
                checkBackupConfig(context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "ReqTask Exception e : " + e.getMessage());
            }
        }
    }

    private void checkBackupConfig(Context context) {
        backupConfig = readConfig(context, backupFileName);
        // There is nothing to compare if either file was missing or unreadable.
        if (backupConfig == null || config == null) {
            return;
        }
        Logger.log(TAG, "checkBackupConfig config ver : " + config.getVersion());
        Logger.log(TAG, "checkBackupConfig backup ver : " + backupConfig.getVersion());
        Logger.log(TAG, "checkBackupConfig download value : " + downloader.getLoadState());

        // Downloads start when the backup has a higher version, or whenever the downloader's load
        // state is anything but "8", even with equal versions. Example: config 1.0 and backup 1.0
        // with state "0" still download; with state "8" they do not.
        if (config.getVersion() < backupConfig.getVersion()
                || !TextUtils.equals("8", downloader.getLoadState())) {
            applyPlacementSettings(context);
        }
    }

    public AdConfig getConfig(Context context) {
        return config;
    }

    public AdConfig getBackupConfig(Context context) {
        return backupConfig;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public String getBackupFileName() {
        return backupFileName;
    }

    /**
     * Any exception from reading or parsing is logged and turned into null, so callers must check
     * for null.
     */
    private AdConfig readConfig(Context context, String filename) {
        AdConfig config = null;
        try {
            String template = AssetFiles.readFileContent(context, filename);
            Gson gson = new Gson();
            config = gson.fromJson(template, AdConfig.class);
        } catch (Exception e) {
            Logger.log(TAG, "readApiConfig e : " + e.getMessage());
        }
        return config;
    }

    private void requestConfig(final Context context) throws Exception {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonData) {
                parseConfigResponse(jsonData);
            }

            public void parseConfigResponse(String data) {
                Logger.log(TAG, "\u914D\u7F6E\u7ED3\u679C\u8FD4\u56DE data : " + data);
                AdConfig adConfig = null;
                try {
                    Gson gson = new Gson();
                    adConfig = gson.fromJson(data, AdConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "Exception e : " + data);
                }
                // A response that does not parse, or whose status is not exactly "success", is
                // dropped without touching the files.
                if (adConfig == null || !TextUtils.equals(adConfig.getStatus(), "success")) {
                    return;
                }
                boolean result = false;
                try {
                    // The raw response text is saved, not a re-serialised copy.
                    result = AssetFiles.writeFileContent(backupFileName, data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(TAG, "IOException e : " + e);
                }
                Logger.log(TAG, "\u914D\u7F6E\u7ED3\u679C\u8FD4\u56DE isSuccess : " + result);
                // A successful save always starts downloads, without comparing versions against
                // the current config.
                if (result) {
                    backupConfig = readConfig(context, backupFileName);
                    applyPlacementSettings(context);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(TAG, "requestConfig onErrorResponse getMessage: " + error.getMessage());
            }
        };
        String url = urlBuilder.buildUrl(context, "splash", 21, "1", "1");
        Logger.log(TAG, "requestConfig url : " + url);
        StringRequest request = new StringRequest(url, listener, errorListener);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private void applyPlacementSettings(Context context) {
        // Expects backupConfig to be non-null. With null or empty positions it returns before
        // resetting the load state.
        List<AdPosition> positions = backupConfig.getPositions();
        if (positions == null || positions.size() < 1) {
            return;
        }
        downloader.saveLoadState(0);
        for (int i = 0; i < positions.size(); i++) {
            AdPosition position = positions.get(i);
            // Starts two downloads per position: key under the name plus the ZH suffix, and
            // valueKey under the name plus the EN suffix.
            downloader.startDownload(context, position.getKey(), position.getName() + AssetFiles.SUFFIX_ZH);
            downloader.startDownload(context, position.getValueKey(), position.getName() + AssetFiles.SUFFIX_EN);
        }
    }

    private boolean isReviewMode(Context ctx) {
        if (ctx != null && UserApp.getDesignMode(ctx) == 1) {
            Logger.log(TAG, "isShenheOpen shenhe 1 ");
            return true;
        }
        return false;
    }
}
