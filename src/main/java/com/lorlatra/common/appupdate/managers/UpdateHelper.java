/*
 * Implements UpdateController by forwarding each activity lifecycle event and update request to
 * the UpdateManager singleton. Resume sets the idle status and pause sets paused, so the manager's
 * state follows the foreground activity. Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.lorlatra.common.appupdate.managers;

import android.app.Activity;
import android.support.annotation.Keep;

import com.lorlatra.common.appupdate.data.UpdateConstants;
import com.lorlatra.common.appupdate.listener.UpdateController;

/**
 * 更新帮助类，对外提供实现
 */
@Keep
public class UpdateHelper implements UpdateController {

    @Override
    public void onActivityCreate(Activity act) {
        // init takes the activity, so this must run before the other calls rely on it.
        UpdateManager.getInstance().init(act);
    }

    @Override
    public void onActivityResume() {
        UpdateManager.getInstance().setStatus(UpdateConstants.STATUS_IDLE);
    }

    @Override
    public void onActivityPause() {
        UpdateManager.getInstance().setStatus(UpdateConstants.STATUS_PAUSED);
    }

    @Override
    public void onActivityDestroy() {
        UpdateManager.getInstance().release();
    }

    @Override
    public void checkUpdate() {
        UpdateManager.getInstance().startCheckUpdate();
    }

    @Override
    public void showUpdateDialog() {
        UpdateManager.getInstance().checkToShowDialog();
    }

    @Override
    public void showClickDialog() {
        UpdateManager.getInstance().showClickDialog();
    }

    @Override
    public boolean checkShowUpdateEntrance() {
        return UpdateManager.getInstance().isResidentUpdate();
    }
}
