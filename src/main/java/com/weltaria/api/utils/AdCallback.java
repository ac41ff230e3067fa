package com.weltaria.api.utils;

import android.view.View;

/**
 * What an API ad view tells its owner: the request's result, the ad shown, clicked, played to the
 * end or closed.
 */
public interface AdCallback {

    /**
     * error is the failure's message; view is the ad view whose request failed.
     */
    void onRecieveSuccess(View view);

    void onRecieveFailed(View view, String error);

    void onDisplayed(View view);

    void onClosedAd(View view);

    void onClicked(View view);

    void onCompleted(View view);

    /** A splash is about to close. */
    void onSpreadPrepareClosed();
}
