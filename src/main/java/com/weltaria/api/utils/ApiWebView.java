package com.weltaria.api.utils;

import android.content.Context;

import com.tallara.feedback.FeedbackWebView;

/**
 * The web view of the ad landing pages: the SDK's configured web view.
 */
public class ApiWebView extends FeedbackWebView {

    /**
     * Adds nothing to FeedbackWebView; the context goes straight to its constructor.
     */
    public ApiWebView(Context context) {
        super(context);
    }
}
