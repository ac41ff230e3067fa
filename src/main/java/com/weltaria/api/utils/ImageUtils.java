package com.weltaria.api.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
            return 1;
        } catch (ActivityNotFoundException e) {
            Logger.log("API", "no app for " + url);
            return 2;
        }
    }
}
