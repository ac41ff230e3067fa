/*
 * Abstract interstitial base that adds nothing of its own; its constructor passes the context,
 * zone config, platform config and listener straight to InterstitialAd.
 */
package com.jh.ali;

import android.content.Context;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.listener.InterstitialCoreListener;

public abstract class AbstractAdPlatform extends InterstitialAd {

    public AbstractAdPlatform(Context context, AdzConfig adzConfig, AdPlatConfig adPlatConfig, InterstitialCoreListener coreListener) {
        super(context, adzConfig, adPlatConfig, coreListener);
    }
}
