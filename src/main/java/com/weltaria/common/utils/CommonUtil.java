package com.weltaria.common.utils;

import android.content.Context;

import java.util.Random;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    /** A random number from min to max, both included. */
    public static int getRandom(int min, int max) {
        // max - min + 1 must be positive, or nextInt throws. For example, (3, 5) gives 3, 4 or 5.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The file name at the end of a URL (no query), given the extension when it lacks it. */
    public static String getUrlFileName(String url, String ext) {
        String name = android.net.Uri.parse(url).getLastPathSegment();
        // A URL with no path segment gives null. The extension check is case-sensitive.
        if (name == null || name.endsWith(ext)) {
            return name;
        }
        return name + ext;
    }
}
