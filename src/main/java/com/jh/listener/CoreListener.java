package com.jh.listener;

import com.jh.ali.AdPlatformBase;

/**
 * What the mediation core hears of an adapter.
 */
public interface CoreListener {
    /**
     * Banner and interstitial listeners extend this without adding calls.
     */
    void onReceiveAdFailed(AdPlatformBase adapter, String error);

    void onReceiveAdSuccess(AdPlatformBase adapter);

    void onShowAd(AdPlatformBase adapter);

    void onClickAd(AdPlatformBase adapter);

    void onCloseAd(AdPlatformBase adapter);
}
