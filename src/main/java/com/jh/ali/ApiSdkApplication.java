/*
 * Hooks the app's start and each resume to the local API ad setup: when the remote switch
 * HideLocalApi is on it deletes old asset sources, otherwise it starts AdsConfigManager with the
 * given context.
 */
package com.jh.ali;

import android.app.Application;
import android.content.Context;

import com.jh.debuglog.DebugLog;
import com.weltaria.api.config.AdsConfigManager;
import com.weltaria.api.resource.AssetFiles;
import com.weltaria.common.SwitchConfig;

public class ApiSdkApplication extends BaseApplicationHook {
    private static String TAG = "DBTApiApp";

    @Override
    public void initApp(Application app) {
        DebugLog.LogD(TAG + " initApp");
        // Uses the Application's base context, not an Activity.
        initApiSdk(app.getBaseContext());
    }

    @Override
    public void onResume(Context context) {
        DebugLog.LogD(TAG + " onResume");
        initApiSdk(context);
    }

    private void initApiSdk(Context context) {
        if (SwitchConfig.getBoolean("HideLocalApi", false)) {
            AssetFiles.deleteOldSource();
        } else {
            AdsConfigManager.getInstance().init(context);
        }
    }
}
