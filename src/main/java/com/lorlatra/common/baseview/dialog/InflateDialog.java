/*
 * Builds the dialog content by inflating the layout from getLayoutResId, then passes the view to
 * onViewCreated so subclasses can bind it. Clicks reported through onItemClick go to the
 * ActionListener, and every dismissal is forwarded to the listener's onDismiss. It also reports
 * the activity's current orientation and falls back to portrait.
 */
package com.lorlatra.common.baseview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class InflateDialog extends BaseDialog {

    protected WeakReference<Context> contextRef;
    protected InflateDialog.ActionListener listener;

    /**
     * The context must be an Activity, because it is cast for BaseDialog. Inflation and
     * onViewCreated already run inside super(), before contextRef and listener are assigned.
     */
    public InflateDialog(Context context, InflateDialog.ActionListener listener) {
        super((Activity) context);

        contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.setOnDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                InflateDialog.this.listener.onDismiss();
            }
        });
    }

    public View createView(Context context) {
        View view = inflate(context, getLayoutResId());
        onViewCreated(view);
        return view;
    }

    protected void onViewCreated(View view) {

    }

    private View inflate(Context context, int layoutId) {
        // With a null root, the layout's own top-level layout attributes have no parent to
        // generate params from.
        return View.inflate(context, layoutId, null);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected int getOrientation() {
        // Falls back to portrait when the activity reference has been cleared.
        if (getActivity() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return getActivity().getResources().getConfiguration().orientation;
    }

    protected boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    protected void onItemClick(View itemView, int index) {
            // When onClick returns true the dialog is dismissed, and the dismiss callback tells
            // the listener once.
            if (listener.onClick(itemView.getId(), index)) {
                dismissDialog();
            }
    }


    public interface ActionListener {

        /**
         * 监听 dismiss 事件
         */
        void onDismiss();

        /**
         * 监听 item 的点击事件
         *
         * @return 认为处理了事件
         */
        boolean onClick(int what, int item);
    }
}
