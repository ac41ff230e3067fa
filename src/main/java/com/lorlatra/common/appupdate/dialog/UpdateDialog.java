/*
 * Wraps an Android Dialog for update prompts. A constructor creates the dialog on the given
 * activity, asks the subclass for a layout, inflates it and calls onViewCreated, then applies the
 * cancel flags, a transparent background and a width of 80% of the display. These hooks run inside
 * the constructor, so subclass fields and their initializers are not yet set when they execute.
 * Results flow out through an ActionListener: every dismissal reaches onDismissed, and
 * onButtonClick cancels the dialog when onAction returns true.
 */
package com.lorlatra.common.appupdate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * 抽象的更新对话框
 */
public abstract class UpdateDialog {
    /**
     * Held weakly so the dialog does not keep a finished activity alive; getActivity can therefore
     * return null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Assigned only by the constructor that takes an app, and before the view is built, so
     * getLayoutId receives it; the other constructors pass null.
     */
    protected UpdateAppBean updateBean;
    // 结果回调
    private ActionListener callback;

    // 对话框
    private final Dialog dialog;

    public UpdateDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
        dialog = new Dialog(activity, R.style.dbtPolicy_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置对话框内容
        dialog.setContentView(buildView(activity));
        // 设置是否可点击外部取消
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // 设置点击返回键是否可以取消
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Display display = activity.getWindowManager().getDefaultDisplay();
        //拿到这个dialog的Window 对象
        Window window = dialog.getWindow();
        // 根据对象拿到 属性
        WindowManager.LayoutParams params = window.getAttributes();

        // For example, a 1080-pixel-wide display gives a dialog 864 pixels wide. The height is
        // left at the window's default in this constructor.
        params.width = (int) (display.getWidth() * 0.8); //定义宽度
        window.setAttributes(params);
        onInit();
    }

    public UpdateDialog(Activity activity, UpdateApp app) {
        updateBean = (UpdateAppBean) app;
        activityRef = new WeakReference<>(activity);
        dialog = new Dialog(activity, R.style.dbtPolicy_dialog_style);

        Display display = activity.getWindowManager().getDefaultDisplay();
        //拿到这个dialog的Window 对象
        Window window = dialog.getWindow();

        // Removing the decor padding lets the content fill the whole 80% width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 根据对象拿到 属性
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8); //定义宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Cancel is only logged here. The result reaches the ActionListener through the dismiss
        // listener, because a cancel also dismisses.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.i("DBTAppUpdate", "dialogOnCancel");
            }
        });
        // 设置对话框内容
        dialog.setContentView(buildView(activity));
        // 设置是否可点击外部取消
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // 设置点击返回键是否可以取消
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        onInit();
    }

    public UpdateDialog(Activity activity, ActionListener actionListener) {
        this(activity);
        setActionListener(actionListener);
    }

    @LayoutRes
    protected abstract int getLayoutId(UpdateApp appBean);

    protected void onInit() {

    }

    /**
     * Lets a subclass re-apply the flags once its own fields are set, because the values read
     * during construction came from hooks that ran before those fields existed.
     */
    public void applyCancelFlags() {
        // 设置是否可点击外部取消
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // 设置点击返回键是否可以取消
        dialog.setCancelable(isCancelable());
    }

    private View buildView(Context context) {
        return createContentView(context);
    }

    protected View createContentView(Context context) {
        // Inflates the view and runs onViewCreated before returning, so subclasses bind their
        // views before setContentView attaches the tree.
        @LayoutRes int layoutId = getLayoutId(updateBean);
        View contentView = UpdateUtils.inflateView(context, layoutId);
        onViewCreated(contentView);
        return contentView;
    }

    protected void onViewCreated(View contentView) {

    }

    protected boolean isCancelable() {
        return true;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * 回调事件
     */
    public void setActionListener(final ActionListener callback) {
        this.callback = callback;
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                UpdateDialog.this.callback.onDismissed();
            }
        });
    }

    /**
     * 响应点击事件
     */
    void onButtonClick(View view, int action) {

        // When onAction returns true the dialog is cancelled, and the dismiss listener calls
        // onDismissed once.
        if (callback.onAction(view.getId(), action)) {
            cancel();
        }
    }

    protected Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * cancel fires the cancel listener and then dismisses, while dismiss skips the cancel
     * listener; both end in the dismiss listener.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Skipped when the dialog is already showing, so repeated calls do not show it again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface ActionListener {
        void onDismissed();

        /**
         * Returns true to have the dialog cancelled after handling the given view id and action.
         */
        boolean onAction(int viewId, int action);
    }
}
