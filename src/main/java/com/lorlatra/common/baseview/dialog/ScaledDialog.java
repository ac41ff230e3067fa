/*
 * Inflated dialog that, right after inflation, asks the subclass for a factor through getScale and
 * passes it with the root view to applyScale.
 */
package com.lorlatra.common.baseview.dialog;

import android.content.Context;
import android.view.View;

import com.lorlatra.common.baseview.dialog.callback.ScalableView;

public abstract class ScaledDialog extends InflateDialog implements ScalableView {
    private float scale = 1;

    public ScaledDialog(Context context, ActionListener listener) {
        super(context, listener);
    }

    public View createView(Context context) {
        View view = super.createView(context);
        this.scale = getScale();
        applyScale(scale, view);
        return view;
    }

    /**
     * Only read when isFullScreen is false, and this class leaves that at its default of true.
     */
    protected Size getSize() {
        return null;
    }

}
