/*
 * Returns the language code of the locale in the given context's resource configuration, such as
 * "en".
 */
package com.weltaria.common.utils;

import android.content.Context;

/**
 * The language the app shows.
 */
public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public String getLanguage(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }
}
