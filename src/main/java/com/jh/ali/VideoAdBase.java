/*
 * Base of rewarded-video adapters. handle() starts the request timer and asks the subclass to
 * begin loading. The notify* calls stop the timer, record statistics and pass the event to the
 * core's AdCoreListener. After a timeout, or after finish() clears the listener, late callbacks no
 * longer reach the core.
 */
package com.jh.ali;

import android.content.Context;

import com.jh.config.AdPlatConfig;
import com.jh.config.VideoAdConfig;
import com.jh.debuglog.DebugLog;
import com.jh.listener.AdCoreListener;

/**
 * Base of rewarded-video adapters: the request is timed like the others, and the video's start,
 * completion, reward, click and close go to the core's AdCoreListener.
 */
public abstract class VideoAdBase extends AdPlatformBase {

    protected AdCoreListener coreListener;

    public VideoAdBase(Context context, VideoAdConfig adConfig, AdPlatConfig adPlatConfig, AdCoreListener coreListener) {
        this.ctx = context;
        this.adzConfig = adConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
    }

    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    public abstract void onFinishClearCache();

    @Override
    public boolean handle(int what) {
        // The timer starts before the request, so an answer that arrives during startRequestAd()
        // still finds a timer to stop.
        startTimer();
        if (startRequestAd()) {
            reportRequestAd();
            return true;
        }
        // A request that never started must not later time out, so the timer is cleared and
        // nothing is reported.
        stopTimer();
        return false;
    }

    @Override
    public void finish() {
        onFinishClearCache();
        // From here on, every notify method finds the listener null and tells the core nothing.
        coreListener = null;
    }

    @Override
    public void notifyRequestAdFail(String error) {
        // The timer's own failure call passes this check because isTimeOut is set only after it. A
        // real answer arriving later is dropped, since the core was already told the request
        // failed.
        if (isTimeOut) {
            return;
        }
        stopTimer();
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
        reportRequestAdFail(error);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, error);
        }
    }

    @Override
    public void notifyRequestAdSuccess() {
        if (isTimeOut) {
            return;
        }
        stopTimer();
        DebugLog.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        reportRequestAdSuccess();
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyShowAd() {
        // A show only goes to the statistics; the core hears of it through notifyVideoStarted.
        reportShowAd();
    }

    @Override
    public void notifyShowAdError(int code, String error) {
        reportShowAdError(code, error);
    }

    @Override
    public void notifyClickAd() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    public void notifyVideoStarted() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyVideoStarted");
        // A started video counts as the ad's show in the statistics.
        notifyShowAd();
        if (coreListener != null) {
            coreListener.onVideoStarted(this);
        }
    }

    public void notifyVideoCompleted() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyVideoCompleted");
        if (coreListener != null) {
            coreListener.onVideoCompleted(this);
        }
    }

    public void notifyVideoRewarded(String reward) {
        DebugLog.LogD(getClass().getSimpleName() + " notifyVideoRewarded");
        if (coreListener != null) {
            coreListener.onVideoRewarded(this, reward);
        }
    }

    public void notifyCloseVideoAd() {
        DebugLog.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
        if (coreListener != null) {
            coreListener.onCloseVideoAd(this);
        }
    }
}
