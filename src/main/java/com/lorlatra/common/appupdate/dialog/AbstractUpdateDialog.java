/*
 * Base for update dialogs that take their data from an update bean: the parent constructor
 * inflates the layout and calls bindViews, and only afterwards does this constructor store the
 * bean, call loadData and re-apply the cancel flags. handleUpdate installs an APK that is already
 * downloaded or, when online, restarts the download and hands over to the subclass's
 * startDownload. The static sShowing flag is one value shared by all instances, and it is reset to
 * false on cancel, on dismiss and on the dialog's own dismissal.
 */
package com.lorlatra.common.appupdate.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.managers.UpdateManager;
import com.lorlatra.common.appupdate.utils.UpdateActionUtils;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.utils.ToastHelper;

public abstract class AbstractUpdateDialog extends UpdateDialog implements View.OnClickListener {

    protected UpdateAppBean updateBean2;

    public AbstractUpdateDialog(Activity activity, UpdateApp app) {
        super(activity, app);
        // The parent constructor ran bindViews and the cancel checks while this field was still
        // null, which made isCancelable return false. So loadData must come after this assignment,
        // and applyCancelFlags must redo those flags.
        updateBean2 = (UpdateAppBean) app;
        loadData();
        applyCancelFlags();
        setActionListener(new ActionListener() {
            @Override
            public void onDismissed() {
                // Any dismissal, from cancel, dismiss or the dialog itself, resets sShowing to
                // false.
                sShowing = false;
            }
            @Override
            public boolean onAction(int viewId, int action) {
                // Returning false means onButtonClick never cancels the dialog through this
                // listener.
                return false;
            }
        });

    }
    public static boolean sShowing = false;

    protected boolean isDownloading = false;
    private Bundle savedState;

    /**
     * Stores the bundle and passes it to onRestoreState at once, returning this so the call can be
     * chained after construction.
     */
    public AbstractUpdateDialog setSavedState(Bundle savedState) {

        this.savedState = savedState;
        onRestoreState(savedState);

        return this;
    }

    protected void onRestoreState(Bundle savedState) {

    }

    protected abstract void bindViews(View view);

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        bindViews(view);

    }

    protected abstract void loadData();

    private boolean isForcedUpdate() {
        // True only for a non-null bean whose isConstraint() is non-zero, and both cancel flags
        // follow it. For example, 1 allows cancel by the back key and by an outside touch, while 0
        // blocks both.
        return updateBean2 != null && updateBean2.isConstraint() != 0;
    }

    @Override
    protected boolean isCancelable() {
        return isForcedUpdate();
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return isForcedUpdate();
    }

    /**
     * Routes clicks from each given view to this object's onClick, which a concrete subclass has
     * to supply.
     */
    void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 开始下载或安装
     */
    void handleUpdate(boolean viaNotification) {
        // An APK already on disk for this bean is installed right away. The dialog closes
        // afterwards only when isConstraint() is non-zero; otherwise it stays open.
        if (UpdateUtils.isApkDownloaded(updateBean2)) {
            UpdateUtils.installApk(getActivity(), UpdateUtils.getApkFile(updateBean2));
            if (viaNotification) {
                UpdateActionUtils.onReadyAction();
            }
            if (updateBean2.isConstraint() != 0) {
                cancel();
            }
        } else {
            Activity context = activityRef.get();
            // When offline, it shows the toast and returns before reDownload, so startDownload is
            // never reached.
            if (!UpdateUtils.isNetworkAvailable(context)) {
                ToastHelper.getInstance().showToast("请检查网络连接");
                return;
            }
            UpdateManager.getInstance().reDownload();
            if (viaNotification) {
                UpdateActionUtils.onDownloadAction();
            }

            startDownload();
        }

    }
    @Override
    public void cancel() {
        // Reset before delegating; the dismiss listener installed in the constructor clears it
        // again when the dialog actually closes.
        sShowing = false;

        super.cancel();
    }

    @Override
    public void dismiss() {
        sShowing = false;

        super.dismiss();
    }

    abstract void startDownload();

}
