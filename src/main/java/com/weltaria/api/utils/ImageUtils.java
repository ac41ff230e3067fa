package com.weltaria.api.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.weltaria.common.ct.CtUrlHelper;

/**
 * Resources by name and the ads' links of other schemes.
 */
public class ImageUtils {

    public static int getResId(Context ctx, String type, String name) {
        return CtUrlHelper.getIdByName(type, name);
    }

    /**
     * Opens a link of another scheme (a deep link, a store page) in the app that takes it: 1. With
     * no such app: 2, open it as a web page.
     */
    public static int getJumpType(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // 1 means an activity took the link; 2 means none matched it.
            return 1;
        } catch (ActivityNotFoundException e) {
            Logger.log("API", "no app for " + url);
            return 2;
        }
    }

    /**
     * An image in the 100dp banner strip: its height made 100dp, narrowed to the screen width when
     * it would be wider.
     */
    public static ImageSize getBannerSize(Context ctx, int width, int height) {
        int h = AdRequestHelper.dpToPx(ctx, 100);
        // Example: a 300x150 image at density 2 gets h 200 and w 400. On a 360px screen, h becomes
        // 150*360/300 = 180 and w becomes 360. A zero height or width divides by zero.
        int w = width * h / height;
        int screenWidth = AdRequestHelper.getScreenWidth(ctx);
        if (w > screenWidth) {
            h = height * screenWidth / width;
            w = screenWidth;
        }
        return new ImageSize(w, h);
    }

    /** The bitmap scaled, keeping its shape, to the height in pixels. */
    public static Bitmap scaleToHeight(Context ctx, Bitmap bitmap, int height) {
        // The width is kept at least 1, because createScaledBitmap rejects a width of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * height / bitmap.getHeight()), height, true);
    }
}
