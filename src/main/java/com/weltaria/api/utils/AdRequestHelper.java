package com.weltaria.api.utils;

import android.content.Context;

/**
 * The API ads' requests and the screen they are laid out on.
 */
public class AdRequestHelper {

    private Context context;

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }
}
