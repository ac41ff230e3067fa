/*
 * Callbacks that VideoAdBase sends the core. Each one carries the adapter, so the core knows which
 * platform answered.
 */
package com.jh.listener;

import com.jh.ali.AdPlatformBase;

/**
 * What the mediation core hears of a rewarded-video adapter.
 */
public interface AdCoreListener {
    void onReceiveAdFailed(AdPlatformBase adapter, String error);

    void onReceiveAdSuccess(AdPlatformBase adapter);

    void onVideoStarted(AdPlatformBase adapter);

    void onVideoCompleted(AdPlatformBase adapter);

    void onVideoRewarded(AdPlatformBase adapter, String reward);

    void onClickAd(AdPlatformBase adapter);

    void onCloseVideoAd(AdPlatformBase adapter);
}
