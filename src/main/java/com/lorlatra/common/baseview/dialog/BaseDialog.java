/*
 * Wraps a NoAnimDialog that subclasses fill through template hooks. The constructor sizes the
 * window, full screen by default or else getSize's width with wrapped height, makes the background
 * transparent, installs the view from createContentView, applies the cancel flags and hides the
 * system bars. Subclasses supply the content and size, and they may override isFullScreen,
 * isCancelable and isCanceledOnTouchOutside. Callers then use showDialog and dismissDialog. The
 * activity is held through a weak reference, so getActivity can return null once that reference is
 * cleared.
 */
package com.lorlatra.common.baseview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlatra.common.baseview.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialog {

    /**
     * Read through getActivity, which returns null once the reference has been cleared.
     */
    protected WeakReference<Activity> activityRef;

    public NoAnimDialog dialog;

    private DismissCallback dismissListener;

    /**
     * Every hook (isFullScreen, getSize, createContentView, isCanceledOnTouchOutside,
     * isCancelable) runs inside this constructor, before any subclass field initializer or
     * constructor body has run. Overrides must therefore not depend on subclass state.
     */
    public BaseDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
        dialog = new NoAnimDialog(activity);
        Window window = dialog.getWindow();
        // Must stay before setContentView below, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();

        if (isFullScreen()) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The status bar colour and the system-bar drawing flag need API 21. The cutout mode
            // set below needs API 28 and lets content extend into a short-edge display cutout.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setWindowAnimations(R.style.DBTPageNoQuitAnimation);
        } else {
            // Only reached when isFullScreen returns false. The height from getSize is ignored
            // here, because the height always wraps its content.
            params.width = getSize().getWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(params);


        dialog.setContentView(createContentView(activity));
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Hides the bars once at construction. FullScreenDialog hides them again each time
                // the window regains focus.
                hideSystemBars(window.getDecorView());
    }

    private void hideSystemBars(View decorView) {
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    protected View createContentView(Context context) {
        return createView(context);
    }

    public abstract View createView(Context context);

    //Dialog里面是否可以点击关闭  true代表为可以点击  点击dialog之外的位置时dialog可以消失
    // false代表不可以  点击dialog之外的位置时dialog不可以消失
    //系统默认值为true
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    //点击返回键时是否可以取消
    //系统默认值为true
    protected boolean isCancelable() {
        return false;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }


    //非全屏时Dialog的宽
    protected abstract Size getSize();

    /**
     * Defaults to true, so getSize is only consulted when a subclass returns false here.
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Replaces the dialog's dismiss listener, so only the latest callback is kept. The callback
     * runs on every dismissal, including a cancel, which also dismisses.
     */
    public void setOnDismissListener(DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.dismissListener.onDismiss();
            }
        });
    }


    public interface DismissCallback {
        void onDismiss();
    }

    protected Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Skips the call while the dialog is already visible, so repeated calls do not show it again.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Immutable width and height pair, in pixels as the window's layout params use them.
     */
    public static final class Size {

        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
