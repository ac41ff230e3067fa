package com.weltaria.common.utils;

import android.content.Context;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
