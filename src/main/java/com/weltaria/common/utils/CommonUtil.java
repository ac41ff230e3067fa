package com.weltaria.common.utils;

import android.content.Context;

import java.util.Random;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    /** A random number from min to max, both included. */
    public static int getRandom(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
