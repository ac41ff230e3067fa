/*
 * Full-screen dialog that clears its window animations whenever it gains focus. After the enter
 * animation, later transitions such as dismissal therefore run without animation.
 */
package com.lorlatra.common.baseview.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

public class NoAnimDialog extends FullScreenDialog {

    public NoAnimDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.getWindow().setWindowAnimations(0);
        }
    }
}
