/*
 * Update flow contract driven by Activity lifecycle calls, with triggers for checking, showing the
 * update or click dialogs, and entrance visibility.
 */
package com.lorlatra.common.appupdate.listener;

import android.app.Activity;

public interface UpdateController {
    void onActivityCreate(Activity activity);

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void checkUpdate();

    void showUpdateDialog();

    void showClickDialog();


    boolean checkShowUpdateEntrance();
}
