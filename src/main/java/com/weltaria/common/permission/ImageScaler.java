/*
 * Reads a file path from a file Uri and decodes the image with a power-of-two sample size. It then
 * scales the bitmap down so its longer side is at most MAX_SIDE and writes it under a fixed name
 * in the cache directory. Each call overwrites the previous output.
 */
package com.weltaria.common.permission;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tallara.common.crop.BitmapFileSaver;

import java.io.File;
import java.io.IOException;

/**
 * Makes a picked or taken image small enough to hand to the game: at most MAX_SIDE pixels on its
 * longer side, as a JPEG in the cache folder.
 */
public class ImageScaler {

    public static final String SCALED_IMG_FILE = "temp_img_scaled.jpg";
    static final int MAX_SIDE = 1280;

    /** The scaled image's path. */
    public static String scale(Uri uri, Activity activity) throws IOException {
        String source = uri.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while half the longer side is still at least MAX_SIDE. For a
        // 5000-pixel side, 5000/2 = 2500 raises it to 2 and 5000/4 = 1250 stops there, so the
        // decode is 2500 pixels and the next step scales that to 1280.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        // The min with 1 keeps images already within MAX_SIDE at their decoded size.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File out = new File(CameraUtil.getCacheDirectory(activity), SCALED_IMG_FILE);
        if (!BitmapFileSaver.saveBitmap(scaled, out.getPath(), scaled != bitmap)) {
            throw new IOException("could not write " + out);
        }
        return out.getPath();
    }
}
