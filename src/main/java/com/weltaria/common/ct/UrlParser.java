package com.weltaria.common.ct;

import android.content.Context;

/**
 * Opens the in-app URLs of one prefix (app://...).
 */
public interface UrlParser {

    boolean canHandle(String url);

    /**
     * Opens the URL in the given context; the result tells whether it was opened.
     */
    boolean open(Context context, String url);

    String getDescription();

    String getName();

    String getPrefix();

    String getExampleUrl();
}
