/*
 * Thin wrappers that turn a Uri, given directly or as an Intent's data, into a file path through
 * MediaPathUtil.getPath.
 */
package com.weltaria.common.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.utils.MediaPathUtil;

/** The file path of a picked image: see MediaPathUtil.getPath. */
public class UriPathResolver {

    public static String getPathFromUri(Context context, Uri uri) {
        return MediaPathUtil.getPath(context, uri);
    }

    public static String getPathFromIntent(Context context, Intent data) {
        return MediaPathUtil.getPath(context, data.getData());
    }
}
