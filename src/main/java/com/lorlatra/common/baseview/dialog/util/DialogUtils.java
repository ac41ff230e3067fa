package com.lorlatra.common.baseview.dialog.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Screen sizes and button set-up of the SDK's dialogs. */
public class DialogUtils {

    /** A row of buttons of one width, the widest one's, with their texts as written. */
    public static void setupButtons(Activity activity, Button... buttons) {
        int width = 0;
        for (Button button : buttons) {
            button.setAllCaps(false);
            button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = button.getLayoutParams();
            width = Math.max(width, params != null && params.width > 0 ? params.width : button.getMeasuredWidth());
        }
        for (Button button : buttons) {
            if (button.getLayoutParams() != null) {
                button.getLayoutParams().width = width;
            }
        }
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
