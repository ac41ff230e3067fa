package com.weltaria.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltaria.api.resource.ZipUtil;

import java.io.File;

/**
 * The file path of an image Uri: a file Uri's own path, the media store's file of a content Uri,
 * or else a copy of its content in the cache folder. "" when it cannot be read.
 */
public class MediaPathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A file Uri already holds its path, so no resolver query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // A provider may lack the DATA column or return null for it. Then the content is
            // copied instead.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            DebugLog.log("MediaPathUtil", "no media path for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The name comes from the Uri's hash, so picking the same Uri again overwrites one file.
        // Uris with equal hashes share a file, and the name always ends ".jpg".
        File copy = new File(context.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode()) + ".jpg");
        try {
            ZipUtil.writeStreamToFile(context.getContentResolver().openInputStream(uri), copy);
            return copy.getPath();
        } catch (Exception e) {
            DebugLog.log("MediaPathUtil", "cannot read " + uri + ": " + e);
            return "";
        }
    }
}
